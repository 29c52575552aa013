/*
 * Robolectric tests of the game list screen and the screens reached from it, run as the account
 * anna. Each test first seeds accounts and games on TestApp.sServer with user, create, act and
 * play, which call the server in a player's session. It then logs in through Ui and reads the
 * screen with sections, row and tap, which look only at views currently attached to the window.
 * Server changes made after logIn reach the screen only through a reload, such as the pull-down in
 * the first test, or through the app's own requests. GameScoreTest imports these static helpers
 * too, so their signatures serve both classes.
 */
package nl.velbenix.nnq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.j256.ormlite.dao.Dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import nl.obrorex.codex.activities.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.fragments.WebViewFragment;
import nl.obrorex.codex.sqlite.DatabaseHelper;
import nl.velbenix.nnq.activities.friend.FriendListActivity_;
import nl.velbenix.nnq.activities.game.GameCreationActivity_;
import nl.velbenix.nnq.activities.game.GameListActivity_;
import nl.velbenix.nnq.activities.utils.HighscoreSelectionActivity_;
import nl.velbenix.nnq.activities.utils.SettingsActivity_;
import nl.velbenix.nnq.models.GameSettings;
import standin.Api;

/** The game list and what is reached from it, as a logged-in player with opponents on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class GameListTest
{
	/**
	 * The texts of the four section headers. sections splits the list's texts wherever one of
	 * these appears, so a row text equal to a header would also start a section.
	 */
	static final String INVITATIONS = "Uitnodigingen", YOUR_TURN = "Jij bent aan de beurt", THEIR_TURN = "Tegenstander is aan de beurt", OLD = "Afgelopen spellen";

	@Test
	public void listShowsSectionsRowsAndPullToRefreshReloadsIt()
	{
		// Each game sets up one state of anna's list: bob invites her, she invites carl, dave
		// accepts her game so it is her turn, eve accepts and anna answers a round so it is eve's
		// turn, and fred's invitation is declined.
		int anna = user("anna"), bob = user("bob"), carl = user("carl"), dave = user("dave"), eve = user("eve"), fred = user("fred");
		create(bob, anna);
		create(anna, carl);
		int playing = create(anna, dave);
		act(dave, "game.accept", playing);
		int waiting = create(anna, eve);
		act(eve, "game.accept", waiting);
		play(anna, waiting, "RIGHT");
		act(anna, "game.decline", create(fred, anna));
		// 5 * 3600 * 1000 = 18,000,000 ms plus 600,000 ms gives five hours and ten minutes, so
		// more than five hours remain when the row is drawn, and the row is expected to read "nog
		// 5 uur".
		game(playing).deadline = System.currentTimeMillis() + 5 * 3600 * 1000L + 600000;
		logIn();
		Map<String, List<String>> sections = sections();
		// The "" key holds the rows above the first header, here only the new-game row.
		assertEquals(Arrays.asList("Nieuw spel"), sections.get(""));
		// LinkedHashMap keeps insertion order, so the keys after "" are the headers in screen
		// order.
		assertEquals(Arrays.asList(INVITATIONS, YOUR_TURN, THEIR_TURN, OLD), new ArrayList<>(sections.keySet()).subList(1, 5));
		assertTrue(sections.get(INVITATIONS).containsAll(Arrays.asList("bob", "carl", "Wacht op acceptatie")));
		assertTrue(sections.get(YOUR_TURN).containsAll(Arrays.asList("dave", "Meerkeuzeronde", "nog 5 uur", "Weekquiz", "Nog niet begonnen")));
		assertTrue(sections.get(THEIR_TURN).containsAll(Arrays.asList("eve", "Meerkeuzeronde")));
		// The old section is compared whole, so its first text is the clear button that the third
		// test taps.
		assertEquals(Arrays.asList("Wissen", "fred", "Uitnodiging geweigerd"), sections.get(OLD));

		// The server drops the old game from the list and a new invitation comes in; a pull down reloads.
		act(anna, "game.hideall", 0);
		// This invitation arrives after the list has loaded, so only the reload below can show it.
		create(user("gina"), anna);
		View layout = Ui.top().findViewById(R.id.gameListFragmentLayout);
		// All events share the down time t, and each move gets a later event time, so they form
		// one continuous drag.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Moves to y = 120, 220, 320 and 420 drag the finger 400 pixels down from the start at 20.
		for (int y = 120; y <= 420; y += 100)
		{
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 420, 0));
		// Seeing gina shows that the reload has finished; only then are the removals checked.
		Ui.until(() -> Ui.texts(Ui.top()).contains("gina"));
		assertFalse(Ui.texts(Ui.top()).contains("fred"));
		assertFalse(sections().containsKey(OLD));
	}

	@Test
	public void newGameAgainstARandomPlayerAndAgainstAFriend()
	{
		// bob is the only other account, and the random opponent is later expected to be bob.
		int anna = user("anna");
		user("bob");
		logIn();
		tap("Nieuw spel");
		Ui.waitFor(GameCreationActivity_.class);
		tap("Tegen een willekeurige speler");
		// The progress dialog is read right after the tap, before any waiting, so it must be shown
		// at once.
		assertEquals("Nieuw spel starten...", progress());
		Ui.waitFor(GameListActivity_.class);
		Ui.until(() -> sections().containsKey(INVITATIONS));
		// subList(0, 2) checks only the first invitation row.
		assertEquals(Arrays.asList("bob", "Wacht op acceptatie"), sections().get(INVITATIONS).subList(0, 2));

		int carl = user("carl");
		// act needs a game id even for a friend action, so 0 is passed; the extra parameter is
		// spliced into the JSON as it stands.
		act(anna, "friends.add", 0, "\"friend_id\":" + carl);
		tap("Nieuw spel");
		Ui.waitFor(GameCreationActivity_.class);
		Ui.click(R.id.button_create_game_friend);
		Ui.waitFor(FriendListActivity_.class);
		// The friend list loads after the screen opens, so the row is searched only once carl's
		// text is present.
		Ui.until(() -> Ui.find(Ui.top().getWindow().getDecorView(), "carl") != null);
		// The row's action view starts a game against that friend.
		row("carl").findViewById(R.id.action).performClick();
		assertEquals("Nieuw spel starten...", progress());
		Ui.waitFor(GameListActivity_.class);
		Ui.until(() -> sections().get(INVITATIONS).contains("carl"));
		// The newest game is taken as the last in the server's list; a is the inviting player and
		// b the opponent.
		Api.Game game = TestApp.sServer.games().get(TestApp.sServer.games().size() - 1);
		assertEquals(Arrays.asList(anna, carl, "WAIT_FOR_ACCEPT"), Arrays.asList(game.a.id, game.b.id, game.substate));

		// A friend picked in the friend list that settings opens: the list shows that game too.
		int dave = user("dave");
		act(anna, "friends.add", 0, "\"friend_id\":" + dave);
		// A second route: the settings menu opens friend management, and picking a friend there
		// must also lead back to the list.
		shadowOf(Ui.top()).clickMenuItem(R.id.action_settings);
		Ui.waitFor(SettingsActivity_.class);
		tap("Vriendenbeheer");
		Ui.waitFor(FriendListActivity_.class);
		Ui.until(() -> Ui.find(Ui.top().getWindow().getDecorView(), "dave") != null);
		row("dave").findViewById(R.id.action).performClick();
		Ui.waitFor(GameListActivity_.class);
		Ui.until(() -> sections().get(INVITATIONS).contains("dave"));
	}

	@Test
	public void invitationsAreAcceptedOrDeclinedPlayingGamesLeftAndOldGamesCleared()
	{
		int anna = user("anna"), bob = user("bob"), carl = user("carl"), dave = user("dave");
		// bob and carl invite anna, and dave accepts anna's invitation, so that game is in play.
		int accepted = create(bob, anna), declined = create(carl, anna), left = create(anna, dave);
		act(dave, "game.accept", left);
		logIn();
		row("bob").findViewById(R.id.image_button_accept_invitation).performClick();
		// An accepted invitation moves to the your-turn section.
		Ui.until(() -> sections().get(YOUR_TURN).contains("bob"));
		assertEquals("PLAYING", game(accepted).state);
		row("carl").findViewById(R.id.image_button_refuse_invitation).performClick();
		Ui.until(() -> sections().containsKey(OLD));
		// A section with no rows loses its header.
		assertFalse(sections().containsKey(INVITATIONS));
		assertEquals(Arrays.asList("Wissen", "carl", "Uitnodiging geweigerd"), sections().get(OLD));
		// The refusal is checked on the server as well as on screen.
		assertEquals("PLAYER_REFUSED", game(declined).substate);

		// A long click on a game in play asks whether to give it up.
		row("dave").performLongClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Wil je dit spel opgeven?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work, so the dialog started by the confirmation exists
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Verwijderen\u2026", progress());
		Ui.until(() -> sections().get(OLD).contains("dave"));
		// The game just left is listed above the invitation declined earlier.
		assertEquals(Arrays.asList("Wissen", "dave", "Verloren", "carl", "Uitnodiging geweigerd"), sections().get(OLD));
		// anna created this game, so she is side A and the cancellation is recorded against A.
		assertEquals("CANCELLED_A", game(left).substate);

		tap("Wissen");
		Ui.until(() -> !sections().containsKey(OLD));
		// Countdown texts that start with "nog " are filtered out, since they depend on the
		// deadline the server gave bob's game.
		assertEquals(Arrays.asList("bob", "Meerkeuzeronde", "Weekquiz", "Nog niet begonnen"), sections().get(YOUR_TURN).stream().filter(t -> !t.startsWith("nog ")).collect(Collectors.toList()));
		// The server's own list for anna confirms that the clearing happened on the server: only
		// bob's game remains.
		String listed = TestApp.sServer.call(TestApp.sServer.sessionFor(anna), "{\"action\":\"game.list\"}");
		assertTrue(listed.contains("\"bob\"") && !listed.contains("\"carl\"") && !listed.contains("\"dave\""));
	}

	@Test
	public void aSingleplayerRowThatShowedAPlayingQuizOffersNoLeavingOnceScrolledToAnUnstartedOne()
	{
		int anna = user("anna");
		// A quiz being played, beside the unstarted one the server offers.
		game(act(anna, "game.createsp", 0, "\"sp_game_id\":1")).spGameId = 2;
		logIn();
		Ui.until(() -> sections().get(YOUR_TURN).contains("Nog niet begonnen"));
		View playing = row("Meerkeuzeronde");
		// On the playing quiz's row the long click is handled and opens a dialog, which is closed
		// again.
		assertTrue(playing.performLongClick());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// A scroll hands the playing quiz's row back to the list's adapter for the unstarted one.
		ListView list = (ListView) Ui.top().findViewById(android.R.id.list);
		// Passing the playing row as the convert view makes the adapter rebind it for the
		// unstarted quiz's position; the long click must then not be handled.
		assertFalse(list.getAdapter().getView(list.getPositionForView(row("Nog niet begonnen")), playing, list).performLongClick());
	}

	@Test
	public void gameSettingsFromTheServerAreStoredAndUsed() throws Exception
	{
		// The app's own defaults point elsewhere, so only the stored settings lead to the server.
		Constants.sServerUrlBase = "http://127.0.0.1:9";
		user("anna");
		Activity list = logIn();
		// Waits until the settings row is stored, then reads it.
		GameSettings settings = storedSettings();
		// The links carry the server's base URL, so they can only come from the stored settings.
		assertEquals(Arrays.asList(15, 1, 30, 5, 5, 1, 90, 2, 1, "|~|", TestApp.sServer.baseUrl() + "/?q=node/686", TestApp.sServer.baseUrl() + "/?q=highscore/previous"),
				Arrays.asList(settings.round_a_time, settings.round_a_points, settings.round_c_time, settings.round_c_points, settings.round_c_hint_time, settings.round_c_hint_penalty,
						settings.round_d_time, settings.round_d_points, settings.round_d_penalty, settings.value_delimiter, settings.link_information, settings.link_sp_highscore_previous));
		// The information entry in settings opens a web view with the stored information link.
		shadowOf(list).clickMenuItem(R.id.action_settings);
		Ui.waitFor(SettingsActivity_.class);
		tap("Informatie");
		Ui.until(() -> Ui.top().findViewById(R.id.webview) != null);
		assertEquals(TestApp.sServer.baseUrl() + "/?q=node/686", shadowOf((WebView) Ui.top().findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void highscoresFromTheMenuOpenTheCurrentAndPreviousPages() throws Exception
	{
		Constants.sServerUrlBase = "http://127.0.0.1:9";
		user("anna");
		Activity list = logIn();
		// Called only to wait until the settings are stored, so the menu's links come from the
		// server.
		storedSettings();
		// Each pass ends by finishing the web page and the selection screen, which returns to the
		// list, so the next menu click reaches the activity held in list.
		for (String page : new String[] { "current", "previous" })
		{
			shadowOf(list).clickMenuItem(R.id.action_leaderboard);
			Ui.waitFor(HighscoreSelectionActivity_.class);
			tap(page.equals("current") ? "Huidige highscores" : "Vorige highscores");
			Activity web = Ui.waitFor(SingleFragmentActionBarActivity_.class);
			assertEquals(TestApp.sServer.baseUrl() + "/?q=highscore/" + page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
			web.finish();
			Ui.waitFor(HighscoreSelectionActivity_.class).finish();
			Ui.waitFor(GameListActivity_.class);
		}
	}

	@Test
	public void aWebPageWhoseListenerNameIsNoListenerStillLoads()
	{
		String url = TestApp.sServer.baseUrl() + "/?q=highscore/current";
		Bundle arguments = new Bundle();
		arguments.putString(WebViewFragment.Arguments.sUrl, url);
		// ArrayList names a real class that is not a listener; the fragment must still load the
		// page.
		arguments.putString(WebViewFragment.Arguments.sEventListenerClassName, ArrayList.class.getName());
		// The activity is built straight from its generated intent builder with the fragment class
		// and arguments; setup takes it up to resumed.
		Activity web = Robolectric.buildActivity(SingleFragmentActionBarActivity_.class, SingleFragmentActionBarActivity_.intent(RuntimeEnvironment.getApplication())
				.fragmentClass(WebViewFragment.class.getName()).fragmentArguments(arguments).get()).setup().get();
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** The game settings the app stored, once application.config has answered. */
	static GameSettings storedSettings() throws Exception
	{
		// Each getHelper is paired with releaseHelper in finally, so the helper is released even
		// when the wait or the query fails.
		DatabaseHelper helper = DatabaseHelper.getHelper(RuntimeEnvironment.getApplication());
		try
		{
			Dao<GameSettings, Integer> dao = helper.getDao(GameSettings.class);
			Ui.until(() -> countOf(dao) > 0);
			// Reads the row with id 1, the one the assertions expect.
			return dao.queryForId(1);
		}
		finally
		{
			DatabaseHelper.releaseHelper();
		}
	}

	private static long countOf(Dao<GameSettings, Integer> dao)
	{
		try
		{
			// A failing count becomes an AssertionError, so a database failure fails the test and
			// the condition at the wait throws no checked exception.
			return dao.countOf();
		}
		catch (java.sql.SQLException e)
		{
			throw new AssertionError(e);
		}
	}

	// ---- helpers: the stand-in server ----

	static int user(String nickname)
	{
		// All accounts share one password and an address built from the nickname, which is how
		// logIn signs in as anna; the id comes from addUser.
		return TestApp.sServer.addUser(nickname, nickname + "@example.com", "geheim");
	}

	static Api.Game game(int id)
	{
		// Linear search of the server's games by id; an unknown id fails the test instead of
		// returning null.
		for (Api.Game game : TestApp.sServer.games())
		{
			if (game.id == id)
			{
				return game;
			}
		}
		throw new AssertionError("no game " + id);
	}

	/** Runs an action as a player; returns the id of the game in the reply, if any. */
	static int act(int userId, String action, int gameId, String... params)
	{
		// Builds {"action":...,"game_id":...} and splices only the first extra parameter in raw
		// before the closing brace; any further parameters are ignored.
		String reply = TestApp.sServer.call(TestApp.sServer.sessionFor(userId), "{\"action\":\"" + action + "\",\"game_id\":" + gameId + (params.length > 0 ? "," + params[0] : "") + "}");
		// Any reply that does not start with a true result fails the test, with the reply as the
		// message.
		assertTrue(reply, reply.startsWith("{\"result\":true"));
		// Takes the first "data":{"id":N in the reply; create gets the new game's id this way, and
		// a reply without one gives 0.
		Matcher id = Pattern.compile("\"data\":\\{\"id\":(\\d+)").matcher(reply);
		return id.find() ? Integer.parseInt(id.group(1)) : 0;
	}

	static int create(int from, int to)
	{
		// The player from invites the player to; the reply's data id is the new game.
		return act(from, "game.create", 0, "\"opponent\":" + to);
	}

	/** The player sends the game's current round with every answer the given result. */
	@SuppressWarnings("unchecked")
	static void play(int userId, int gameId, String result)
	{
		Api.Game game = game(gameId);
		// x is the player's side letter, and round holds values such as ROUND_A.
		String x = game.a.id == userId ? "a" : "b", round = game.round;
		// Any round other than ROUND_A and ROUND_C is answered from roundD.
		Map<String, Object> data = round.equals("ROUND_A") ? game.roundA : round.equals("ROUND_C") ? game.roundC : game.roundD;
		StringBuilder plays = new StringBuilder();
		for (Object play : (List<Object>) data.get("plays"))
		{
			// For side b in ROUND_C each play becomes
			// {"id":p,"answer_b_result":"RIGHT","time_b":20}; round A uses answer_b without the
			// suffix.
			plays.append(plays.length() > 0 ? "," : "").append("{\"id\":").append(((Map<String, Object>) play).get("id")).append(",\"answer_").append(x)
					.append(round.equals("ROUND_A") ? "" : "_result").append("\":\"").append(result).append("\",\"time_").append(x).append("\":20}");
		}
		// charAt(6) is the letter after "ROUND_", so ROUND_C calls game.answerRoundC with its
		// plays under "round_c".
		act(userId, "game.answerRound" + round.charAt(6), gameId, "\"" + round.toLowerCase() + "\":{\"id\":" + data.get("id") + ",\"plays\":[" + plays + "]}");
	}

	// ---- helpers: the screens ----

	/** Logs in as the first account and waits for the list to show. */
	static Activity logIn()
	{
		Activity list = Ui.logIn("anna@example.com", "geheim");
		// Either text means the list has loaded: the weekly quiz row or the old section header.
		Ui.until(() -> Ui.texts(Ui.top()).contains("Weekquiz") || Ui.texts(Ui.top()).contains(OLD));
		return list;
	}

	/** The list's texts by section header ("" for the rows above the first header). */
	static Map<String, List<String>> sections()
	{
		List<String> names = Arrays.asList(INVITATIONS, YOUR_TURN, THEIR_TURN, OLD);
		Map<String, List<String>> sections = new LinkedHashMap<>();
		List<String> current = new ArrayList<>();
		sections.put("", current);
		// Only the ListView's attached children are read, so rows outside the screen are not part
		// of the result.
		ListView list = (ListView) Ui.top().findViewById(android.R.id.list);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			Ui.collect(list.getChildAt(i), texts);
		}
		for (String text : texts)
		{
			// For example, the texts "Nieuw spel", INVITATIONS and "bob" give {"": [Nieuw spel],
			// INVITATIONS: [bob]}.
			if (names.contains(text))
			{
				// A header opens a new list, and the texts after it go there.
				sections.put(text, current = new ArrayList<>());
			}
			else
			{
				current.add(text);
			}
		}
		return sections;
	}

	/** Taps the text (or the row/button around it) on the top screen, without running the app. */
	static View tap(String text)
	{
		View view = Ui.find(Ui.top().getWindow().getDecorView(), text);
		assertTrue("no " + text + " in " + Ui.texts(Ui.top()), view != null);
		// The found view is often a plain text view; climbing the parents reaches the row or
		// button that holds the click listener.
		while (!view.hasOnClickListeners())
		{
			view = (View) view.getParent();
		}
		view.performClick();
		return view;
	}

	/** The message of the progress dialog just shown. */
	static String progress()
	{
		// Reads the most recent dialog as a ProgressDialog; String.valueOf turns a missing message
		// into the text "null".
		return String.valueOf(shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	/** The list row that shows the text. */
	static View row(String text)
	{
		ListView list = (ListView) Ui.top().findViewById(android.R.id.list);
		// Returns the first attached row that contains the text, so a text shown in two rows picks
		// the upper one.
		for (int i = 0; i < list.getChildCount(); i++)
		{
			if (Ui.find(list.getChildAt(i), text) != null)
			{
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}
}
