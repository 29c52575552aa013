/*
 * Robolectric tests of the friends screens: the friend list, pull to refresh, removal by long
 * press, player search, adding a friend and starting a game, and Facebook friends. A @Before
 * method creates two server users, whose ids later steps use to seed friendships and to check
 * results on TestApp.sServer. The static helpers find views on the top screen by text, tap them,
 * wait for a text to appear or vanish, and replay a drag as raw touch events. The search view and
 * the pull to refresh are driven by those drags.
 */
package nl.velbenix.nnq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.facebook.Session;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import nl.velbenix.nnq.activities.friend.FriendListActivity_;
import nl.velbenix.nnq.activities.friend.FriendSearchActivity_;
import nl.velbenix.nnq.activities.game.GameListActivity_;
import nl.velbenix.nnq.facebook.FacebookUser;
import nl.velbenix.nnq.fragments.friend.FriendListFragment;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest
{
	/**
	 * Server ids of the two users created before each test.
	 */
	int mAnna;
	int mBob;

	@Before
	public void accounts()
	{
		mAnna = TestApp.sServer.addUser("anna", "anna@example.com", "geheim");
		mBob = TestApp.sServer.addUser("bob", "bob@example.com", "geheim");
	}

	/** Logs in as anna and opens the friend list through settings, "Vriendenbeheer". */
	static Activity openFriendList()
	{
		SettingsTest.openSettings();
		tap("Vriendenbeheer");
		return Ui.waitFor(FriendListActivity_.class);
	}

	/** The shown view of the top screen with this text. */
	static TextView find(String text)
	{
		// Ui.find searches the top activity's decor view. A missing text fails at once and lists
		// every text on screen.
		TextView view = (TextView) Ui.find(Ui.top().getWindow().getDecorView(), text);
		if (view == null)
		{
			throw new AssertionError("no \"" + text + "\" in " + Ui.texts(Ui.top()));
		}
		return view;
	}

	static void tap(String text)
	{
		find(text).performClick();
		Ui.idle(0);
	}

	static void until(String text, boolean shown)
	{
		// Waits until the exact text's presence matches shown, so the same helper covers both
		// appearing and disappearing.
		Ui.until(() -> Ui.texts(Ui.top()).contains(text) == shown);
	}

	/** A finger put on the view at (x, y) of its own, moved by (dx, dy) in equal steps, then lifted. */
	static void drag(View view, float x, float y, float dx, float dy, int moves)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long time = SystemClock.uptimeMillis();
		// With moves = 6 the loop sends 8 events 20 ms apart: DOWN at the start point, six MOVEs
		// each a sixth further, then UP where part is capped at 1. With moves = 0, DOWN and UP
		// land on the same point, which acts as a tap.
		for (int i = 0; i <= moves + 1; i++)
		{
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float part = moves == 0 ? 0 : Math.min(i, moves) / (float) moves;
			// The window location is added to the view-relative x and y because the events are
			// dispatched to the whole activity.
			MotionEvent event = MotionEvent.obtain(time, time + i * 20, action, at[0] + x + dx * part, at[1] + y + dy * part, 0);
			Ui.top().dispatchTouchEvent(event);
			event.recycle();
		}
		Ui.idle(0);
	}

	/** The button in the list row that shows this nickname. */
	static View rowButton(String nickname)
	{
		// The row is the nickname view's parent, and the row's R.id.action button is returned.
		return ((View) find(nickname).getParent()).findViewById(R.id.action);
	}

	@Test
	public void friendListShowsFriendsInTheirSectionAndAPullRefreshesIt()
	{
		TestApp.sServer.user(mAnna).friends.add(mBob);
		int carl = TestApp.sServer.addUser("carl", "carl@example.com", "geheim");
		Activity screen = openFriendList();
		until("bob", true);
		// The whole text list must match exactly, which also shows the third user, not yet a
		// friend, is absent.
		assertEquals(List.of("Vrienden", "bob", "Spelen", "NNQ"), Ui.texts(screen));

		// The third user becomes a friend only on the server. They can show up only after the
		// pull, a 240 px downward drag in six moves near the list's top, refreshes the list.
		TestApp.sServer.call(TestApp.sServer.sessionFor(mAnna), "{\"action\":\"friends.add\",\"friend_id\":" + carl + "}");
		drag(screen.findViewById(android.R.id.list), 100, 5, 0, 240, 6);
		until("carl", true);
	}

	@Test
	public void longPressOnAFriendAsksThenRemovesThem()
	{
		TestApp.sServer.user(mAnna).friends.add(mBob);
		openFriendList();
		until("bob", true);
		// A long press on the friend's row must be handled and must ask for confirmation;
		// confirming removes the friend on screen and on the server.
		assertTrue(((View) find("bob").getParent()).performLongClick());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Ui.texts(Ui.top()).contains("Wil je deze vriend verwijderen?"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		until("bob", false);
		assertTrue(TestApp.sServer.user(mAnna).friends.isEmpty());
	}

	@Test
	public void aSearchRowThatShowedAFriendOffersNoRemovalOnceScrolledToAStranger()
	{
		TestApp.sServer.user(mAnna).friends.add(mBob);
		TestApp.sServer.addUser("carl", "carl@example.com", "geheim");
		Activity screen = openFriendList();
		until("bob", true);
		drag(screen.findViewById(R.id.searchView), 100, 20, 0, 0, 0);
		TextView field = (TextView) Ui.waitFor(FriendSearchActivity_.class).findViewById(R.id.editText);
		// A query matching every test address lists both the friend and the stranger.
		field.setText("example");
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		until("carl", true);
		// A scroll hands the friend's row back to the list's adapter for the stranger.
		ListView list = (ListView) Ui.top().findViewById(android.R.id.list);
		View row = (View) find("bob").getParent();
		assertTrue(row.performLongClick());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// The row that showed the friend is passed as the convertView for the stranger's position.
		// The rebound row must no longer offer removal, so its long click returns false.
		assertFalse(list.getAdapter().getView(list.getPositionForView(find("carl")), row, list).performLongClick());
	}

	@Test
	public void searchShowsPlayersOrTheEmptyViewAndAddsAFriendToPlayWith()
	{
		Activity screen = openFriendList();
		// A zero-length drag is a tap on the search view, and it opens the search screen.
		drag(screen.findViewById(R.id.searchView), 100, 20, 0, 0, 0);
		Activity search = Ui.waitFor(FriendSearchActivity_.class);
		TextView field = (TextView) search.findViewById(R.id.editText);
		field.setText("zzz");
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		until("Geen spelers gevonden.", true);

		// "BO" here and "Bo" later must both find the second user, so the search has to match
		// regardless of letter case.
		field.setText("BO");
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		until("bob", true);
		assertFalse(Ui.texts(search).contains("Geen spelers gevonden."));
		rowButton("bob").performClick();
		Ui.until(() -> "bob is toegevoegd als vriend.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(TestApp.sServer.user(mAnna).friends.contains(mBob));
		// After adding, the row's button reads "Spelen". Tapping it on the second search must
		// start a new game rather than add the friend again.
		assertEquals("Spelen", ((TextView) rowButton("bob")).getText().toString());

		search.onBackPressed();
		Ui.waitFor(FriendListActivity_.class);
		until("bob", true);

		drag(screen.findViewById(R.id.searchView), 100, 20, 0, 0, 0);
		search = Ui.waitFor(FriendSearchActivity_.class);
		field = (TextView) search.findViewById(R.id.editText);
		field.setText("Bo");
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		until("Spelen", true);
		rowButton("bob").performClick();
		assertTrue(Ui.texts(search).contains("Nieuw spel starten..."));
		Ui.waitFor(GameListActivity_.class);
		// The server must now hold a game with the second user as player B.
		assertTrue(TestApp.sServer.games().stream().anyMatch(g -> g.b != null && g.b.id == mBob));
	}

	@Test
	public void connectingFacebookShowsTheFacebookFriendsWhoPlay()
	{
		// A null token means there is no Facebook session, so the list offers the connect row.
		Session.sTestAccessToken = null;
		TestApp.sServer.facebookLogin("fb-carl", "carl");
		openFriendList();
		until("Verbind met Facebook om je vrienden te vinden", true);

		Session.sTestAccessToken = "token-anna";
		// Of the two Graph friends, only fb-carl has an app account, created by facebookLogin. The
		// list must show that account's nickname below the Facebook section header, while the
		// other friend appears nowhere.
		Session.sTestFriends.put("fb-carl", "Carl C");
		Session.sTestFriends.put("fb-dana", "Dana D");
		tap("Verbind met Facebook om je vrienden te vinden");
		until("carl", true);
		assertTrue(Session.getActiveSession().isPermissionGranted("user_friends"));
		List<String> texts = Ui.texts(Ui.top());
		assertTrue(texts.toString(), texts.indexOf("Facebookvrienden") < texts.indexOf("carl"));
		assertFalse(texts.contains("Verbind met Facebook om je vrienden te vinden"));
		assertFalse(texts.contains("Dana D"));

		// Every Graph friend counts as a player (FacebookRequests), so no invite row shows; the
		// rows' invite callback still posts through the feed dialog.
		FacebookUser dana = new FacebookUser();
		dana.uid = "fb-dana";
		((FriendListFragment) ((FragmentActivity) Ui.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_friend_list)).inviteFacebookFriend(dana);
		assertTrue(Ui.texts(Ui.top()).toString().contains(Ui.top().getString(R.string.facebook_wall_post_app_description)));
	}
}
