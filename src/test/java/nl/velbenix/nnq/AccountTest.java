/*
 * Robolectric tests of the account flows, driven through the real activities: launch, email and
 * Facebook login, registration with a photo, password reset, the tutorial, and logout. Each test
 * seeds or inspects TestApp.sServer and steps the UI with the Ui helper (launch, type, click,
 * waitFor, until). It then asserts on the top activity, the server's stored users or requests, or
 * the local session and database. The private helpers open the login and registration screens from
 * a fresh launch and search the top activity's texts by substring.
 */
package nl.velbenix.nnq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import nl.obrorex.codex.sqlite.DatabaseHelper;
import nl.velbenix.nnq.activities.game.GameListActivity_;
import nl.velbenix.nnq.activities.login.EmailLoginActivity_;
import nl.velbenix.nnq.activities.login.FacebookLoginActivity_;
import nl.velbenix.nnq.activities.login.PreLoginActivity_;
import nl.velbenix.nnq.activities.login.RegisterEmailActivity_;
import nl.velbenix.nnq.activities.utils.PasswordResetActivity_;
import nl.velbenix.nnq.activities.utils.TutorialActivity_;
import nl.velbenix.nnq.models.User;
import nl.velbenix.nnq.security.SessionContext_;

@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	/**
	 * Covers both outcomes for a stored session. After login, a relaunch reaches the game list;
	 * once the server deactivates that session token, the next launch lands on the pre-login
	 * screen.
	 */
	@Test
	public void splashOpensTheGameListForAnActiveStoredSessionAndPreLoginForARejectedOne()
	{
		TestApp.sServer.addUser("anna", "anna@example.com", "geheim");
		Ui.logIn("anna@example.com", "geheim");
		Ui.launch();
		Ui.waitFor(GameListActivity_.class);
		// The null first argument makes the call without a session; the token is the one the app
		// stored at login.
		TestApp.sServer.call(null, "{\"action\":\"session.deactivate\",\"token\":\"" + sessionId() + "\"}");
		Ui.launch();
		Ui.waitFor(PreLoginActivity_.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void registerByEmailWithAPhotoRefusesDifferentPasswordsThenCreatesTheUserAndLogsIn() throws Exception
	{
		// The repeated password differs, so the first tap must be refused on the device. The test
		// checks for the error message, that the registration screen is still shown, and that the
		// server has no user 1.
		register("bert", "bert@example.com", "geheim", "geheim2");
		Ui.click(R.id.button_register);
		assertTrue(shows("De wachtwoorden komen niet overeen."));
		assertEquals(RegisterEmailActivity_.class, Ui.top().getClass());
		assertNull(TestApp.sServer.user(1));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// A 40x30 PNG written to the cache directory serves as the picked photo.
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
		try (FileOutputStream out = new FileOutputStream(photo))
		{
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Ui.click(R.id.image);
		// The chooser's first item starts an activity for result, and that intent is answered with
		// RESULT_OK and the file's URI.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity register = Ui.top();
		shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		ImageView image = (ImageView) register.findViewById(R.id.image);
		Drawable placeholder = image.getDrawable();
		// The picked image replaces the placeholder asynchronously, so the test waits for the
		// drawable to change instead of asserting at once.
		Ui.until(() -> image.getDrawable() != placeholder);
		Ui.type(R.id.password2, "geheim");
		Ui.click(R.id.button_register);
		Ui.waitFor(TutorialActivity_.class);
		assertEquals("bert", TestApp.sServer.user(1).nickname);
		assertEquals("bert@example.com", TestApp.sServer.user(1).email);
		assertEquals((byte) 0xFF, TestApp.sServer.user(1).avatar[0]);
		// The local session's owner must be the newly created user, id 1.
		assertEquals(1, SessionContext_.getInstance_(RuntimeEnvironment.getApplication()).getSessionStorage().getSession().getOwner(User.class).id);
	}

	@Test
	public void logInByEmailOpensTheGameList()
	{
		TestApp.sServer.addUser("anna", "anna@example.com", "geheim");
		assertEquals(GameListActivity_.class, Ui.logIn("anna@example.com", "geheim").getClass());
		// Besides reaching the game list, no request recorded by the server may contain the text
		// "password"; the request list serves as the failure message.
		assertTrue(TestApp.sServer.requests().toString(), TestApp.sServer.requests().stream().noneMatch(request -> request.contains("password")));
	}

	@Test
	public void logInWithAWrongPasswordShowsTheServersMessageAndStays()
	{
		TestApp.sServer.addUser("anna", "anna@example.com", "geheim");
		openEmailLogin();
		Ui.type(R.id.email, "anna@example.com");
		Ui.type(R.id.password, "fout");
		Ui.click(R.id.loginButton);
		// The message appears asynchronously. Idling a further second afterwards checks that the
		// app stays on email login.
		Ui.until(() -> shows("Inloggen is mislukt: Onjuist e-mailadres of wachtwoord"));
		Ui.idle(1000);
		assertEquals(EmailLoginActivity_.class, Ui.top().getClass());
	}

	@Test
	public void firstFacebookLoginAsksForANicknameThenLogsIn()
	{
		Ui.launch();
		Ui.waitFor(PreLoginActivity_.class);
		Ui.click(R.id.login_facebook);
		Ui.waitFor(FacebookLoginActivity_.class);
		Ui.type(R.id.editTextNickname, "carla");
		Ui.click(R.id.button_submit);
		Ui.waitFor(TutorialActivity_.class);
		assertEquals("carla", TestApp.sServer.user(1).nickname);
		// The stored Facebook id must equal the access token that com.facebook.Session is set to
		// in tests.
		assertEquals(com.facebook.Session.sTestAccessToken, TestApp.sServer.user(1).facebookId);
	}

	@Test
	public void passwordResetReturnsToTheLoginScreenWithTheEmailFilledIn()
	{
		TestApp.sServer.addUser("dora", "dora@example.com", "geheim");
		openEmailLogin();
		Ui.click(R.id.forgotten_password);
		Ui.waitFor(PasswordResetActivity_.class);
		// An unknown address first yields the server's error message; after dismissing it, a known
		// address succeeds.
		Ui.type(R.id.email, "niemand@example.com");
		Ui.click(R.id.request);
		Ui.until(() -> shows("Er is geen account met dit e-mailadres"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		Ui.type(R.id.email, "dora@example.com");
		Ui.click(R.id.request);
		Ui.until(() -> shows(RuntimeEnvironment.getApplication().getString(R.string.password_reset_success)));
		// Confirming the success dialog must return to email login with the address already filled
		// in.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity login = Ui.waitFor(EmailLoginActivity_.class);
		assertEquals("dora@example.com", ((TextView) login.findViewById(R.id.email)).getText().toString());
	}

	@Test
	public void afterTheFirstLoginTheTutorialShowsItsPagesThenTheGameList()
	{
		register("erik", "erik@example.com", "geheim", "geheim");
		Ui.click(R.id.button_register);
		Activity tutorial = Ui.waitFor(TutorialActivity_.class);
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
		// The tutorial has six pages. Each page is selected without animation and idled briefly
		// before its title text is looked for.
		assertEquals(6, pager.getAdapter().getCount());
		int[] titles = { R.string.tutorial_image_1, R.string.tutorial_image_2, R.string.tutorial_image_3, R.string.tutorial_image_4, R.string.tutorial_image_5, R.string.tutorial_image_6 };
		for (int i = 0; i < titles.length; i++)
		{
			pager.setCurrentItem(i, false);
			Ui.idle(100);
			assertTrue(shows(tutorial.getString(titles[i])));
		}
		View button = Ui.find(tutorial.getWindow().getDecorView(), tutorial.getString(R.string.button_continue));
		((View) button.getParent()).performClick();
		Ui.waitFor(GameListActivity_.class);
	}

	@Test
	public void logoutFromTheGameListDeactivatesTheSessionAndClearsLocalData() throws Exception
	{
		TestApp.sServer.addUser("anna", "anna@example.com", "geheim");
		Activity list = Ui.logIn("anna@example.com", "geheim");
		String session = sessionId();
		list.onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
		assertTrue(shows(list.getString(R.string.confirm_logout)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Ui.waitFor(PreLoginActivity_.class);
		// After logout the old token must be inactive on the server: asking about it returns a
		// reply containing "1108".
		assertTrue(TestApp.sServer.call(null, "{\"action\":\"session.isActive\",\"token\":\"" + session + "\"}").contains("1108"));
		// Logout also empties the local User table; releaseHelper then frees the helper obtained
		// on this line.
		assertEquals(0, DatabaseHelper.getHelper(list).getDao(User.class).countOf());
		DatabaseHelper.releaseHelper();
	}

	private static void openEmailLogin()
	{
		Ui.launch();
		Ui.waitFor(PreLoginActivity_.class);
		Ui.click(R.id.login_email);
		Ui.waitFor(EmailLoginActivity_.class);
	}

	/** Opens the registration screen from the start and fills it in. */
	private static void register(String nickname, String email, String password, String repeat)
	{
		Ui.launch();
		Ui.waitFor(PreLoginActivity_.class);
		Ui.click(R.id.create_account);
		Ui.waitFor(RegisterEmailActivity_.class);
		Ui.type(R.id.nickname, nickname);
		Ui.type(R.id.email, email);
		Ui.type(R.id.password, password);
		Ui.type(R.id.password2, repeat);
	}

	private static String sessionId()
	{
		// The id of the session the app stored after login or registration.
		return SessionContext_.getInstance_(RuntimeEnvironment.getApplication()).getSessionStorage().getSession().getId();
	}

	private static boolean shows(String part)
	{
		// Matches by substring against every text Ui.texts collects from the top activity, and
		// returns false when none contains part.
		for (String text : Ui.texts(Ui.top()))
		{
			if (text.contains(part))
			{
				return true;
			}
		}
		return false;
	}
}
