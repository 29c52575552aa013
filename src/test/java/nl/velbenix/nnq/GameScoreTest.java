/*
 * Robolectric tests of the game overview. They use GameListTest's static helpers to put games into
 * a given state on TestApp.sServer, log in and open the overview from the list. Each test then
 * checks the overview's texts, avatars and links, and follows its actions back to the list or on
 * to the round, share, rematch and highscore screens.
 */
package nl.velbenix.nnq;

import static nl.velbenix.nnq.GameListTest.OLD;
import static nl.velbenix.nnq.GameListTest.act;
import static nl.velbenix.nnq.GameListTest.create;
import static nl.velbenix.nnq.GameListTest.game;
import static nl.velbenix.nnq.GameListTest.logIn;
import static nl.velbenix.nnq.GameListTest.play;
import static nl.velbenix.nnq.GameListTest.row;
import static nl.velbenix.nnq.GameListTest.sections;
import static nl.velbenix.nnq.GameListTest.tap;
import static nl.velbenix.nnq.GameListTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import nl.obrorex.codex.activities.SingleFragmentActionBarActivity_;
import nl.velbenix.nnq.activities.game.GameListActivity_;
import nl.velbenix.nnq.activities.game.GameScoreActivity_;
import nl.velbenix.nnq.activities.game.round.RoundExplanationActivity_;
import nl.velbenix.nnq.activities.game.round.RoundScoreActivity_;
import standin.Api;

/** The game overview (GameScoreActivity) as opened from a row of the game list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1400dp")
public class GameScoreTest
{
	@Test
	public void finishedGameShowsPlayersScoresRoundsAndOffersShareAndRematch() throws Exception
	{
		int anna = user("anna"), bob = user("bob");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 3 by 2 PNG becomes bob's avatar, so the right avatar can later be recognised by its
		// width of 3.
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
		TestApp.sServer.user(bob).avatar = png.toByteArray();
		int id = create(anna, bob);
		act(bob, "game.accept", id);
		// Three passes answer all three rounds, with anna always right and bob always timing out,
		// which finishes the game.
		for (int round = 0; round < 3; round++)
		{
			play(anna, id, "RIGHT");
			play(bob, id, "TIMEOUT");
		}
		logIn();
		tap("bob");
		Activity overview = Ui.waitFor(GameScoreActivity_.class);
		Ui.until(() -> Ui.find(overview.getWindow().getDecorView(), "Revanche") != null);
		// The whole text list is compared, so an extra or missing text also fails.
		assertEquals(Arrays.asList("110", "0", "Gefeliciteerd, je hebt gewonnen!", "Meerkeuzeronde", "5", "0", "Puzzelronde", "6", "0", "Snelheidsronde", "10", "1", "Delen", "Revanche"),
				Ui.texts(overview));
		// anna has no avatar set, so the left side shows the default drawable.
		assertEquals(R.drawable.default_avatar, shadowOf(((ImageView) overview.findViewById(R.id.avatar_left)).getDrawable()).getCreatedFromResId());
		// The right avatar is loaded after the screen appears, hence the wait until a bitmap of
		// width 3 is set.
		Ui.until(() -> ((ImageView) overview.findViewById(R.id.avatar_right)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) overview.findViewById(R.id.avatar_right)).getDrawable()).getBitmap().getWidth() == 3);

		tap("Meerkeuzeronde");
		Ui.waitFor(RoundScoreActivity_.class).finish();
		Ui.waitFor(GameScoreActivity_.class);

		tap("Delen");
		// Sharing starts a chooser for a result; the SEND intent it wraps sits in EXTRA_INTENT.
		Intent chooser = shadowOf(overview).getNextStartedActivityForResult().intent;
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "text/plain", "Ik heb 110 punten gehaald in NNQ. Kun jij dat verbeteren?"),
				Arrays.asList(chooser.getAction(), send.getAction(), send.getType(), send.getStringExtra(Intent.EXTRA_TEXT)));

		tap("Revanche");
		Ui.waitFor(GameListActivity_.class);
		Ui.until(() -> sections().containsKey(GameListTest.INVITATIONS));
		assertEquals("bob", sections().get(GameListTest.INVITATIONS).get(0));
		// The rematch is taken as the server's newest game, with anna again as side A inviting
		// bob.
		Api.Game rematch = TestApp.sServer.games().get(TestApp.sServer.games().size() - 1);
		assertEquals(Arrays.asList(anna, bob, "WAIT_FOR_ACCEPT"), Arrays.asList(rematch.a.id, rematch.b.id, rematch.substate));
	}

	@Test
	public void singlePlayerGameStartsAsANewGameWhoseFirstRoundOpensItsExplanation()
	{
		int anna = user("anna");
		logIn();
		// No game was seeded, so the only game on the server is the unstarted weekly quiz offered
		// to anna.
		int unstarted = TestApp.sServer.games().get(0).id;
		tap("Weekquiz");
		GameScoreActivity_ overview = Ui.waitFor(GameScoreActivity_.class);
		Ui.until(() -> Ui.find(overview.getWindow().getDecorView(), "Spelen") != null);
		Api.Game started = TestApp.sServer.games().get(0);
		assertNotEquals(unstarted, started.id);
		// Starting the quiz yields a new single-player game in play with a different id, and it
		// replaces the offered one, since only one game remains.
		assertEquals(Arrays.asList(anna, true, "PLAYING", 1), Arrays.asList(started.a.id, started.single, started.state, TestApp.sServer.games().size()));
		// The overview now shows the started game, not the one that was tapped.
		assertEquals(started.id, (int) overview.gameId);

		tap("Meerkeuzeronde");
		Activity explanation = Ui.waitFor(RoundExplanationActivity_.class);
		assertTrue(Ui.texts(explanation).contains("Ronde 1: meerkeuze"));
		explanation.finish();
		Ui.waitFor(GameScoreActivity_.class);
		Ui.click(R.id.back_button);
		Ui.waitFor(GameListActivity_.class);
		// After the return, the wait lasts until the unstarted label is gone; then the your-turn
		// section holds just the quiz and its first round.
		Ui.until(() -> !Ui.texts(Ui.top()).contains("Nog niet begonnen"));
		assertEquals(Arrays.asList("Weekquiz", "Meerkeuzeronde"), sections().get(GameListTest.YOUR_TURN));
	}

	@Test
	public void finishedSinglePlayerGameLinksToTheCurrentHighscores()
	{
		int anna = user("anna");
		int id = act(anna, "game.createsp", 0, "\"sp_game_id\":1");
		// Three rounds of right answers finish the single-player game.
		for (int round = 0; round < 3; round++)
		{
			play(anna, id, "RIGHT");
		}
		logIn();
		assertEquals(Arrays.asList("Wissen", "Weekquiz", "Bekijk het spel"), sections().get(OLD));
		tap("Weekquiz");
		Activity overview = Ui.waitFor(GameScoreActivity_.class);
		Ui.until(() -> Ui.find(overview.getWindow().getDecorView(), "Highscores") != null);
		assertEquals("Het spel is afgelopen.", text(overview, R.id.status));
		tap("Highscores");
		Activity page = Ui.waitFor(SingleFragmentActionBarActivity_.class);
		assertEquals(TestApp.sServer.baseUrl() + "/?q=highscore/current", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void timedOutGamesShowTheWinnerInListAndOverview()
	{
		int anna = user("anna"), bob = user("bob"), carl = user("carl"), dave = user("dave");
		// bob (B) times out; anna (B) beats carl (A) who times out; anna (A) times out against dave.
		int won = create(anna, bob), wonAsB = create(carl, anna), lost = create(anna, dave);
		act(bob, "game.accept", won);
		act(anna, "game.accept", wonAsB);
		act(dave, "game.accept", lost);
		play(anna, won, "RIGHT");
		play(anna, wonAsB, "RIGHT");
		play(dave, lost, "RIGHT");
		for (int id : new int[] { won, wonAsB, lost })
		{
			// Each deadline is set one second in the past, and the substates are read only after
			// logIn.
			game(id).deadline = System.currentTimeMillis() - 1000;
		}
		logIn();
		// Each game timed out on the side that had not answered: bob as B, carl as A, and anna as
		// A against dave.
		assertEquals(Arrays.asList("TIMED_OUT_B", "TIMED_OUT_A", "TIMED_OUT_A"), Arrays.asList(game(won).substate, game(wonAsB).substate, game(lost).substate));
		assertEquals(Arrays.asList("Wissen", "dave", "Verloren", "carl", "Gewonnen", "bob", "Gewonnen"), sections().get(OLD));
		for (String opponent : new String[] { "bob", "carl", "dave" })
		{
			row(opponent).performClick();
			Activity overview = Ui.waitFor(GameScoreActivity_.class);
			Ui.until(() -> Ui.find(overview.getWindow().getDecorView(), "Revanche") != null);
			// The opponent's name is the assertion message, so a failure shows which game it was.
			assertEquals(opponent, opponent.equals("dave") ? "Helaas, je hebt verloren." : "Gefeliciteerd, je hebt gewonnen!", text(overview, R.id.status));
			overview.finish();
			Ui.waitFor(GameListActivity_.class);
		}
	}

	static String text(Activity activity, int id)
	{
		// Reads the text of the TextView with the given id on the given activity.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
