/*
 * Robolectric tests of the settings screen, opened from the game list menu after login: changing
 * the profile with a photo picked from the gallery, statistics per opponent, the information page
 * with its licences and outside links, the sound-effects slider and sound pool, the push toggles,
 * playing with a friend and the tutorial. Before each test two users are added to the server in
 * TestApp; openSettings logs in as the first one and opens settings. Two nested classes replace
 * platform parts: Gallery answers media-store queries with one photo path, and StoppingSoundPool
 * records the stream ids it is told to stop.
 */
package nl.velbenix.nnq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import nl.obrorex.codex.audio.SoundPool;
import nl.obrorex.codex.models.License;
import nl.obrorex.pushnotifications.PushNotificationManager;
import nl.velbenix.nnq.activities.game.GameListActivity_;
import nl.velbenix.nnq.activities.utils.SettingsActivity_;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	/**
	 * The ids of anna and bob, set again by accounts before each test.
	 */
	int mAnna;
	int mBob;

	@Before
	public void accounts()
	{
		mAnna = TestApp.sServer.addUser("anna", "anna@example.com", "geheim");
		mBob = TestApp.sServer.addUser("bob", "bob@example.com", "geheim");
	}

	static Activity openSettings()
	{
		// Clicks the settings item in the menu of the activity that Ui.logIn returns.
		shadowOf(Ui.logIn("anna@example.com", "geheim")).clickMenuItem(R.id.action_settings);
		return Ui.waitFor(SettingsActivity_.class);
	}

	/** The gallery as Android's media store answers a query: a DATA column with the file's path. */
	public static class Gallery extends ContentProvider
	{
		/**
		 * Must be set before a query arrives, because query reads its path.
		 */
		static File sPhoto;

		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			// One DATA column and one row with the file's path, whatever the uri, projection or
			// selection asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { sPhoto.getPath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri)
		{
			return "image/jpeg";
		}

		/**
		 * The test uses no writes: insert returns null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			return 0;
		}
	}

	@Test
	public void changeProfileSendsEmailPasswordAndAPickedPhoto() throws Exception
	{
		// A blank 640x480 JPEG written to the cache folder serves as the picked photo.
		Gallery.sPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_0001.jpg");
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", Gallery.sPhoto);
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		String oldPassword = TestApp.sServer.user(mAnna).passwordHash;
		Activity screen = openSettings();
		FriendsTest.tap("Profielbeheer");
		Ui.until(() -> screen.findViewById(R.id.email) != null && screen.findViewById(R.id.email).isShown());
		Ui.type(R.id.email, "anna@nieuw.nl");
		Ui.type(R.id.nickname, "annie");
		screen.findViewById(R.id.password).requestFocus();
		Ui.type(R.id.password, "nieuwgeheim");
		Ui.type(R.id.password2, "nieuwgeheim");

		Ui.click(R.id.button_avatar);
		// Item 0 of the avatar dialog starts picking from the gallery, as the checks on the
		// intent's action and data confirm.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		Uri photo = Uri.parse("content://media/external/images/media/1");
		// The content resolver's shadow answers openInputStream for the picked uri by opening the
		// JPEG file.
		shadowOf(screen.getContentResolver()).registerInputStreamSupplier(photo, () -> {
			try
			{
				return new FileInputStream(Gallery.sPhoto);
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		});
		// Delivers the pick to the activity as a successful result whose data is the photo uri.
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		Ui.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Once the dialog has closed, no file in the cache folder whose name starts with photo may
		// still be held open by this process.
		assertFalse("the compressed photo is left open", holdsOpen(screen.getCacheDir().toPath(), "photo"));

		shadowOf(screen).clickMenuItem(R.id.action_save);
		// The save is complete once the success toast shows; the server then holds the new email
		// and nickname, a changed password hash and an avatar.
		Ui.until(() -> "Je profiel is bijgewerkt.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("anna@nieuw.nl", TestApp.sServer.user(mAnna).email);
		assertEquals("annie", TestApp.sServer.user(mAnna).nickname);
		assertNotEquals(oldPassword, TestApp.sServer.user(mAnna).passwordHash);
		assertNotNull(TestApp.sServer.user(mAnna).avatar);
	}

	/** Whether this process holds open a file in the folder whose name starts with the prefix. */
	private static boolean holdsOpen(Path folder, String prefix) throws IOException
	{
		// Lists /proc/self/fd, where each entry is a link to a file this process has open; on
		// systems without that folder, Files.list throws.
		try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd")))
		{
			return descriptors.anyMatch(descriptor -> {
				try
				{
					Path file = Files.readSymbolicLink(descriptor);
					// Path.startsWith compares whole path elements, not characters, while the
					// file-name check is a plain string prefix.
					return file.startsWith(folder) && file.getFileName().toString().startsWith(prefix);
				}
				catch (IOException e)
				{
					// A descriptor that closed between listing and reading, or that is not a link,
					// counts as not open.
					return false;
				}
			});
		}
	}

	@Test
	public void statisticsShowWinsAndLossesPerOpponentAndTotals()
	{
		int carl = TestApp.sServer.addUser("carl", "carl@example.com", "geheim");
		// Each row is creator, opponent and final substate, with a, b and c standing for anna, bob
		// and carl.
		String[][] games = { { "a", "b", "WON_A" }, { "a", "b", "CANCELLED_B" }, { "b", "a", "WON_A" }, { "c", "a", "TIMED_OUT_B" } };
		for (String[] game : games)
		{
			int a = game[0].equals("a") ? mAnna : game[0].equals("b") ? mBob : carl;
			// The opponent is only ever anna or bob; carl appears only as a creator.
			TestApp.sServer.call(TestApp.sServer.sessionFor(a), "{\"action\":\"game.create\",\"opponent\":" + (game[1].equals("a") ? mAnna : mBob) + "}");
			List<standin.Api.Game> all = TestApp.sServer.games();
			// The newest game is set to FINISHED with the row's substate directly on the server's
			// game object.
			all.get(all.size() - 1).state = "FINISHED";
			all.get(all.size() - 1).substate = game[2];
		}
		Activity screen = openSettings();
		FriendsTest.tap("Statistieken");
		FriendsTest.until("carl", true);
		List<String> texts = Ui.texts(screen);
		int bob = texts.indexOf("bob");
		// Tracing anna's games: won as A, bob cancelled as B (a win), lost as B to bob's WON_A,
		// and timed out as B against carl (a loss). That gives bob 2 and 1, carl 0 and 1, and
		// totals of 2 and 2.
		assertEquals(texts.toString(), List.of("bob", "2", "1", "carl", "0", "1"), texts.subList(bob, bob + 6));
		assertEquals("2", ((TextView) screen.findViewById(R.id.wins)).getText().toString());
		assertEquals("2", ((TextView) screen.findViewById(R.id.losses)).getText().toString());
	}

	@Test
	public void informationShowsTheInformationLinkAndItsLicences()
	{
		Activity screen = openSettings();
		FriendsTest.tap("Informatie");
		Ui.until(() -> screen.findViewById(R.id.webview) != null);
		// The web view loads the information node path on the server's base url.
		assertEquals(TestApp.sServer.baseUrl() + "/?q=node/686", shadowOf((android.webkit.WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
		shadowOf(screen).clickMenuItem(R.id.action_licenses);
		FriendsTest.until("ACRA", true);
		List<String> texts = Ui.texts(screen);
		// Each licence name follows its library name in text order; ACRA's must be the Apache 2.0
		// licence name.
		assertEquals(License.get(License.Identifier.APACHE_2_0).getName(), texts.get(texts.indexOf("ACRA") + 1));
	}

	@Test
	public void anOutsideLinkThatNoAppOpensLeavesThePage()
	{
		Activity screen = openSettings();
		FriendsTest.tap("Informatie");
		Ui.until(() -> screen.findViewById(R.id.webview) != null);
		WebView page = (WebView) screen.findViewById(R.id.webview);
		// With activity checks on, starting an intent that nothing resolves throws. The client
		// must still return true for the mail link, and the page must stay on the information url.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:info@example.com"));
		assertEquals(TestApp.sServer.baseUrl() + "/?q=node/686", shadowOf(page).getLastLoadedUrl());
	}

	/** The platform's sound pool, keeping the streams it is told to stop. */
	@Implements(android.media.SoundPool.class)
	public static class StoppingSoundPool extends ShadowSoundPool
	{
		/**
		 * Static and shared across tests, so each test that uses it clears it first.
		 */
		static final List<Integer> sStopped = new ArrayList<>();

		@Implementation
		protected void stop(int streamId)
		{
			sStopped.add(streamId);
		}
	}

	@Test
	@Config(shadows = StoppingSoundPool.class)
	public void soundEffectStopsTheStreamItPlays()
	{
		StoppingSoundPool.sStopped.clear();
		SoundPool effects = new SoundPool(RuntimeEnvironment.getApplication(), 1, R.raw.vraag_goed, R.raw.vraag_fout);
		Integer played = effects.play(R.raw.vraag_fout);
		// The stream id that play returned is the one handed to the platform pool's stop.
		effects.stop(played);
		// Robolectric's pool loads the two sounds as 1 and 2, and starts every play as stream 1.
		assertEquals(List.of(1), StoppingSoundPool.sStopped);
		effects.release();
	}

	@Test
	public void soundEffectsSliderIsStoredInThePreferences()
	{
		openSettings();
		SeekBar slider = (SeekBar) ((View) FriendsTest.find("Geluidseffecten").getParent()).findViewById(R.id.seek_bar);
		// The slider starts at 100.
		assertEquals(100, slider.getProgress());
		// Drags from 90% of the width leftwards by 60% of it in 5 steps, ending near 30%. The
		// range 10 to 60 allows for the thumb offset and padding.
		FriendsTest.drag(slider, slider.getWidth() * 0.9f, slider.getHeight() / 2, -slider.getWidth() * 0.6f, 0, 5);
		assertTrue("" + slider.getProgress(), slider.getProgress() > 10 && slider.getProgress() < 60);
		// The preference stores the progress divided by 100, for example 30 stored as 0.3.
		assertEquals(slider.getProgress() / 100f, new Preferences_(RuntimeEnvironment.getApplication()).soundEffectsVolume().get(), 0.001f);
	}

	@Test
	public void pushTogglesSwitchReceivingAndTheNewsTag()
	{
		openSettings();
		PushNotificationManager push = PushNotificationManager.shared();
		CompoundButton receiving = (CompoundButton) ((View) FriendsTest.find("Push Notificaties").getParent()).findViewById(R.id.toggle_button);
		CompoundButton news = (CompoundButton) ((View) FriendsTest.find("Push Nieuwsuitdagingen").getParent()).findViewById(R.id.toggle_button);
		assertTrue(push.isInitialized());
		// The starting values are read from the manager rather than assumed, and the toggles must
		// match them.
		boolean receives = push.isReceivingEnabled();
		boolean newsOn = push.hasTag("nieuwsuitdaging");
		assertEquals(receives, receiving.isChecked());
		assertEquals(newsOn, news.isChecked());
		// The first pass flips both (XOR with true); the second flips them back, and XOR with
		// false then compares them with the starting values.
		for (boolean flipped : new boolean[] { true, false })
		{
			receiving.performClick();
			assertEquals(receives ^ flipped, push.isReceivingEnabled());
			news.performClick();
			assertEquals(newsOn ^ flipped, push.hasTag("nieuwsuitdaging"));
		}
	}

	@Test
	public void manageFriendsPlaysWithAFriend()
	{
		// bob is made anna's friend directly on the server before the friend list opens.
		TestApp.sServer.user(mAnna).friends.add(mBob);
		Activity list = FriendsTest.openFriendList();
		FriendsTest.until("bob", true);
		// The row button shows the new-game text and then returns to the game list.
		FriendsTest.rowButton("bob").performClick();
		assertTrue(Ui.texts(list).contains("Nieuw spel starten..."));
		Ui.waitFor(GameListActivity_.class);
		// The first game that is not single is the one just created; its b.id must be bob's id and
		// it waits for acceptance.
		standin.Api.Game game = TestApp.sServer.games().stream().filter(g -> !g.single).findFirst().get();
		assertEquals(mBob, game.b.id);
		assertEquals("WAIT_FOR_ACCEPT", game.substate);
	}

	@Test
	public void tutorialAgainShowsItsPages()
	{
		Activity screen = openSettings();
		FriendsTest.tap("Tutorial");
		FriendsTest.until(screen.getString(R.string.tutorial_image_1), true);
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		// Six tutorial pages, so the last one has index 5.
		assertEquals(6, pager.getAdapter().getCount());
		pager.setCurrentItem(5);
		FriendsTest.until(screen.getString(R.string.tutorial_image_6), true);
	}
}
