/*
 * Robolectric tests that play quiz rounds through the app's screens: from the game list and round
 * explanation into round A (multiple choice), C (a word built from letter tiles) and D (typed
 * answers), then the round score screen and the finished game. Setup and the opponent's moves go
 * through GameListTest helpers against the server in TestApp. After playing, each test reads the
 * stored plays back from the server's game and compares them with the score screen. The private
 * helpers find views by text or id, walk view trees for tiles and score dots, and reach the sound
 * pool through reflection to see which sounds played.
 */
package nl.velbenix.nnq;

import static nl.velbenix.nnq.GameListTest.act;
import static nl.velbenix.nnq.GameListTest.create;
import static nl.velbenix.nnq.GameListTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import nl.velbenix.nnq.activities.game.GameActivity;
import nl.velbenix.nnq.activities.game.GameListActivity_;
import nl.velbenix.nnq.activities.game.GameScoreActivity_;
import nl.velbenix.nnq.activities.game.round.RoundExplanationActivity_;
import nl.velbenix.nnq.activities.game.round.RoundPlayAActivity_;
import nl.velbenix.nnq.activities.game.round.RoundPlayCActivity_;
import nl.velbenix.nnq.activities.game.round.RoundPlayDActivity_;
import nl.velbenix.nnq.activities.game.round.RoundScoreActivity_;
import nl.velbenix.nnq.utils.localization.DateLocalizer;
import nl.velbenix.nnq.views.ScoreDotView;
import nl.velbenix.nnq.views.ScoreDotView.State;
import standin.Api;

import static nl.velbenix.nnq.views.ScoreDotView.State.NONE;
import static nl.velbenix.nnq.views.ScoreDotView.State.PASS;
import static nl.velbenix.nnq.views.ScoreDotView.State.RIGHT;
import static nl.velbenix.nnq.views.ScoreDotView.State.TIMEOUT;
import static nl.velbenix.nnq.views.ScoreDotView.State.WRONG;

/** Playing the rounds from the game overview: explanation, rounds A, C and D, round scores and the finished game. */
@RunWith(RobolectricTestRunner.class)
public class RoundTest
{
	@Test
	public void explanationShowsTheRoundAndPlayOpensIt()
	{
		user("anna");
		Ui.logIn("anna@example.com", "geheim");
		tap("Weekquiz");
		Ui.waitFor(GameScoreActivity_.class);
		tap("Spelen");
		Activity explanation = Ui.waitFor(RoundExplanationActivity_.class);
		// Round 1 is the multiple-choice round, and its body text comes from the
		// round_a_explanation_body string resource.
		assertTrue(Ui.texts(explanation).containsAll(Arrays.asList("Ronde 1: meerkeuze", explanation.getString(R.string.round_a_explanation_body))));
		tap("Spelen");
		assertTrue(Ui.texts(Ui.waitFor(RoundPlayAActivity_.class)).contains("Wat is de hoofdstad van Nederland?"));
	}

	@Test
	public void roundAMarksAnswersPlaysSoundsCountsTimeoutAndSendsTheRound()
	{
		user("anna");
		// The effects volume is stored as 0.4, so the right-answer sound's playback volume can be
		// compared with it below.
		new Preferences_(RuntimeEnvironment.getApplication()).edit().soundEffectsVolume().put(0.4f).apply();
		GameActivity play = play("anna@example.com", "Weekquiz", RoundPlayAActivity_.class);
		assertTrue(Ui.texts(play).containsAll(Arrays.asList("Wat is de hoofdstad van Nederland?", "Amsterdam", "Den Haag", "Rotterdam", "Utrecht")));
		Ui.idle(5000);
		assertEquals("10", play.getGameScoreHeaderView().getRoundTimerView().getText().toString());
		// The pool belongs to the fragment showing the current question, so it is fetched again
		// after the next question appears.
		ShadowSoundPool sounds = sounds(fragment());
		View tapped = tap("Amsterdam");
		assertEquals(colour(R.color.multiple_choice_answer_right_background), ((ColorDrawable) tapped.getBackground()).getColor());
		// The first vraag_goed playback must use exactly the stored 0.4 as its left volume (zero
		// tolerance).
		assertEquals(0.4f, sounds.getResourcePlaybacks(R.raw.vraag_goed).get(0).leftVolume, 0f);
		// There is one dot per question; after one right answer only the first dot is filled.
		assertEquals(Arrays.asList(RIGHT, NONE, NONE, NONE, NONE), dots(play.findViewById(R.id.round_progress)));

		Ui.until(() -> Ui.texts(play).contains("Hoeveel provincies heeft Nederland?"));
		sounds = sounds(fragment());
		tapped = tap("11");
		assertEquals(colour(R.color.multiple_choice_answer_wrong_background), ((ColorDrawable) tapped.getBackground()).getColor());
		// After a wrong answer the right option, 12, is coloured right too. clickable climbs from
		// the text view to the view with the click listener, because that view carries the
		// background colour.
		assertEquals(colour(R.color.multiple_choice_answer_right_background), ((ColorDrawable) clickable(Ui.find(play.getWindow().getDecorView(), "12")).getBackground()).getColor());
		assertTrue(sounds.wasResourcePlayed(R.raw.vraag_fout));

		Ui.until(() -> Ui.texts(play).contains("Welke rivier stroomt langs Nijmegen?"));
		// The third question is left to run out, so its dot becomes TIMEOUT and its stored time is
		// 0.0.
		Ui.idle(15000);
		assertEquals(Arrays.asList(RIGHT, WRONG, TIMEOUT, NONE, NONE), dots(play.findViewById(R.id.round_progress)));
		tap("Wit");
		tap("Rembrandt");
		Activity score = Ui.waitFor(RoundScoreActivity_.class);

		Map<String, Object> round = game(true).roundA;
		// The stored codes are not the dot states: the wrong second answer is stored as WRONG_2,
		// while its dot is WRONG.
		assertEquals(Arrays.asList("RIGHT", "WRONG_2", "TIMEOUT", "RIGHT", "RIGHT"), stored(round, "answer_a"));
		assertEquals(0.0, stored(round, "time_a").get(2));
		assertEquals(Arrays.asList(RIGHT, WRONG, TIMEOUT, RIGHT, RIGHT), dots(score.findViewById(R.id.score_container)));
		// 3 matches the three RIGHT entries out of five.
		assertEquals("3", text(score, R.id.score_total));
		// The shown time is the sum of the stored per-question times, formatted by
		// DateLocalizer.getFromSeconds, for example 2.5 + 3 seconds formatted from 5.5.
		assertEquals(DateLocalizer.getFromSeconds(sum(stored(round, "time_a"))), text(score, R.id.time));
		tap("Verder spelen");
		assertTrue(Ui.texts(Ui.waitFor(RoundExplanationActivity_.class)).contains("Ronde 2: puzzel"));
	}

	@Test
	public void roundCBuildsTheWordFromTilesShowsHintsAndEndsOnWordOrTimeout()
	{
		int anna = user("anna");
		// Creates the single-player game on the server and plays its first round there with the
		// result RIGHT, so the app opens round C next.
		GameListTest.play(anna, act(anna, "game.createsp", 0, "\"sp_game_id\":1"), "RIGHT");
		GameActivity play = play("anna@example.com", "Weekquiz", RoundPlayCActivity_.class);
		ShadowSoundPool sounds = sounds(fragment());
		// The puzzle opens with the first hint shown and hint1 played.
		assertTrue(Ui.texts(play).containsAll(Arrays.asList("1.", "twee wielen")));
		assertTrue(sounds.wasResourcePlayed(R.raw.hint1));
		ViewGroup puzzle = (ViewGroup) play.findViewById(R.id.word_puzzle);
		// A full but wrong word: afterwards the five answer slots are blank again and all five
		// tiles are back, which sort to E F I S T.
		for (String letter : "FIEST".split(""))
		{
			tile(puzzle, letter).performClick();
		}
		assertEquals(Arrays.asList("E", "F", "I", "S", "T"), tiles(puzzle));
		// After more time the second hint shows and hint2 plays.
		Ui.idle(5000);
		assertTrue(Ui.texts(play).contains("trappers"));
		assertTrue(sounds.wasResourcePlayed(R.raw.hint2));
		// The right word plays vraag_goed and moves on to the second puzzle, whose hint text
		// includes wind.
		for (String letter : "FIETS".split(""))
		{
			tile(puzzle, letter).performClick();
		}
		Ui.idle(0);
		assertTrue(sounds.wasResourcePlayed(R.raw.vraag_goed));

		Ui.until(() -> Ui.texts(Ui.top()).contains("wind"));
		ShadowSoundPool second = sounds(fragment());
		// The second puzzle is left to time out; it must then show all its hints and the answer's
		// letters, and play hint4 and vraag_fout.
		Ui.idle(30000);
		assertTrue(Ui.texts(Ui.top()).containsAll(Arrays.asList("meel", "Kinderdijk", "M", "O", "L", "E", "N")));
		assertTrue(second.wasResourcePlayed(R.raw.hint4) && second.wasResourcePlayed(R.raw.vraag_fout));
		Activity score = Ui.waitFor(RoundScoreActivity_.class);

		Map<String, Object> round = game(true).roundC;
		// Stored results are RIGHT then TIMEOUT, with an empty answer for the timeout. In round C
		// the score screen draws that timeout as a WRONG dot.
		assertEquals(Arrays.asList("RIGHT", "TIMEOUT"), stored(round, "answer_a_result"));
		assertEquals(Arrays.asList("FIETS", ""), stored(round, "answer_a"));
		assertEquals(Arrays.asList(RIGHT, WRONG), dots(score.findViewById(R.id.score_container)));
		// 5 points gained plus a penalty of -1 gives the score 4.
		assertEquals(Arrays.asList("5", "-1", "4"), Arrays.asList(text(score, R.id.points_gained), text(score, R.id.penalty_points), text(score, R.id.score)));
		assertEquals(DateLocalizer.getFromSeconds(sum(stored(round, "time_a"))), text(score, R.id.time));
	}

	@Test
	public void roundCSendsAnAccentedWordAndMovesOnOnlyOnceThePlayerIsBack()
	{
		int anna = user("anna");
		int id = act(anna, "game.createsp", 0, "\"sp_game_id\":1");
		GameListTest.play(anna, id, "RIGHT");
		// Replaces the first puzzle's answer and its letters on the server with an accented word,
		// to check the accent survives tapping and sending.
		plays(GameListTest.game(id).roundC).get(0).put("answer", "CRÈME");
		plays(GameListTest.game(id).roundC).get(0).put("letters", "MÈCRE");
		GameActivity play = play("anna@example.com", "Weekquiz", RoundPlayCActivity_.class);
		// split("") yields one string per UTF-16 char, so each letter of the word has to be a
		// single char to match a tile.
		for (String letter : "CRÈME".split(""))
		{
			tile((ViewGroup) play.findViewById(R.id.word_puzzle), letter).performClick();
		}
		Ui.idle(0);
		// Leaving and returning happens right after the word is sent; the test expects the move to
		// the next puzzle to come only after the activity is back.
		Ui.leaveAndReturn(1000);
		Ui.until(() -> Ui.texts(Ui.top()).contains("wind"));
		tap("Pas");
		Ui.waitFor(RoundScoreActivity_.class);
		// The accented answer reaches the server unchanged, and the passed puzzle stores an empty
		// answer.
		assertEquals(Arrays.asList("CRÈME", ""), stored(game(true).roundC, "answer_a"));
	}

	@Test
	public void roundDJudgesTypedAnswersRetriesPassesAndTimesOut()
	{
		int anna = user("anna");
		int id = act(anna, "game.createsp", 0, "\"sp_game_id\":1");
		// Rounds A and C are played on the server so the app opens round D.
		GameListTest.play(anna, id, "RIGHT");
		GameListTest.play(anna, id, "RIGHT");
		GameActivity play = play("anna@example.com", "Weekquiz", RoundPlayDActivity_.class);
		// Round D's pool is read from the activity, not from a fragment.
		ShadowSoundPool sounds = sounds(play);
		// Typed answers are judged loosely: the first one is accepted without the hyphen in the
		// stored answer Willem-Alexander.
		type(play, "Willem Alexander");
		type(play, "Brüsel");
		tap("Pas");
		assertTrue(sounds.wasResourcePlayed(R.raw.vraag_pas));
		type(play, "1 mei");
		assertTrue(sounds.wasResourcePlayed(R.raw.vraag_fout));
		tap("Pas");
		// A passed question comes back after the others, while a wrong one is final: after the
		// fifth pass the third question reappears, and after it the fifth.
		assertEquals(Arrays.asList(RIGHT, RIGHT, PASS, WRONG, PASS), dots(play.findViewById(R.id.round_progress)));
		assertTrue(Ui.texts(play).contains("Hoeveel poten heeft een spin?"));
		type(play, "acht");
		assertTrue(Ui.texts(play).contains("Welk metaal heeft het scheikundig symbool Fe?"));
		// The last open question runs out, giving TIMEOUT with an empty answer. The stored lists
		// follow question order, not the order of answering.
		Ui.idle(90000);
		Activity score = Ui.waitFor(RoundScoreActivity_.class);

		Map<String, Object> round = game(true).roundD;
		assertEquals(Arrays.asList("RIGHT", "RIGHT", "RIGHT", "WRONG", "TIMEOUT"), stored(round, "answer_a_result"));
		assertEquals(Arrays.asList("Willem Alexander", "Brüsel", "acht", "1 mei", ""), stored(round, "answer_a"));
		assertEquals(Arrays.asList(RIGHT, RIGHT, RIGHT, WRONG, TIMEOUT), dots(score.findViewById(R.id.score_container)));
		assertEquals(Arrays.asList("5", "0:00"), Arrays.asList(text(score, R.id.factor), text(score, R.id.time)));
		// Tapping a question row shows its text followed by the stored answer.
		tap("Vraag 1");
		assertTrue(Ui.texts(score).contains("Hoe heet de koning van Nederland?\n\nAntwoord: Willem-Alexander"));
	}

	@Test
	public void multiplayerRoundScoreShowsBothPlayersAndTheAnswerOfATappedRow()
	{
		int anna = user("anna"), bert = user("bert");
		// bert accepts the game anna created, so anna is the one who plays round A first.
		act(bert, "game.accept", create(anna, bert));
		play("anna@example.com", "bert", RoundPlayAActivity_.class);
		for (String answer : new String[] { "Amsterdam", "11", "De Waal", "Wit", "Rembrandt" })
		{
			tap(answer);
		}
		Activity score = Ui.waitFor(RoundScoreActivity_.class);
		// Dots alternate between the two players for each question: anna's result first, then NONE
		// for bert, who has not played yet. Her second answer, 11, is WRONG.
		assertEquals(Arrays.asList(RIGHT, NONE, WRONG, NONE, RIGHT, NONE, RIGHT, NONE, RIGHT, NONE), dots(score.findViewById(R.id.score_container)));
		String time = DateLocalizer.getFromSeconds(sum(stored(game(false).roundA, "time_a")));
		// The opponent's score and time show ? until they have played.
		assertEquals(Arrays.asList("4", "?", time, "?"), Arrays.asList(text(score, R.id.score_left), text(score, R.id.score_right), text(score, R.id.time_left), text(score, R.id.time_right)));
		tap("Vraag 2");
		assertTrue(Ui.texts(score).contains("Hoeveel provincies heeft Nederland?\n\nAntwoord: 12"));
		tap("Verder spelen");
		// After the round, the overview waits for the opponent.
		assertTrue(Ui.texts(Ui.waitFor(GameScoreActivity_.class)).contains("Wachten op tegenstander"));
	}

	@Test
	public void gamePlayedByBothShowsAsFinishedWithTheWinner()
	{
		int anna = user("anna"), bert = user("bert");
		int id = create(anna, bert);
		act(bert, "game.accept", id);
		// bert's round A is played on the server with the result WRONG_1, which shows below as his
		// score of 0 against anna's 5.
		GameListTest.play(bert, id, "WRONG_1");
		play("anna@example.com", "bert", RoundPlayAActivity_.class);
		for (String answer : new String[] { "Amsterdam", "12", "De Waal", "Wit", "Rembrandt" })
		{
			tap(answer);
		}
		Activity score = Ui.waitFor(RoundScoreActivity_.class);
		assertEquals(Arrays.asList("5", "0"), Arrays.asList(text(score, R.id.score_left), text(score, R.id.score_right)));
		tap("Verder spelen");
		Ui.waitFor(RoundExplanationActivity_.class);
		tap("Spelen");
		Ui.waitFor(RoundPlayCActivity_.class);
		// Both puzzles are passed, so anna scores 0 while bert's round C score, penalty and time
		// are still unknown.
		tap("Pas");
		Ui.until(() -> Ui.texts(Ui.top()).contains("wind"));
		tap("Pas");
		score = Ui.waitFor(RoundScoreActivity_.class);
		assertEquals(Arrays.asList("0", "?", "?", "?"), Arrays.asList(text(score, R.id.score_left), text(score, R.id.score_right), text(score, R.id.penalty_points_right), text(score, R.id.time_right)));
		tap("Verder spelen");
		Ui.waitFor(GameScoreActivity_.class).onBackPressed();
		// bert plays rounds C and D on the server while anna is back on the game list.
		GameListTest.play(bert, id, "PASS");
		GameListTest.play(bert, id, "WRONG");
		Ui.waitFor(GameListActivity_.class);
		tap("bert");
		Ui.waitFor(GameScoreActivity_.class);
		tap("Spelen");
		Ui.waitFor(RoundExplanationActivity_.class);
		tap("Spelen");
		Ui.waitFor(RoundPlayDActivity_.class);
		// anna lets all of round D run out. Both factors show 1 and the server marks the game
		// WON_A.
		Ui.idle(90000);
		score = Ui.waitFor(RoundScoreActivity_.class);
		assertEquals(Arrays.asList("1", "1"), Arrays.asList(text(score, R.id.factor_left), text(score, R.id.factor_right)));
		assertEquals("WON_A", game(false).substate);
		tap("Verder spelen");
		Activity overview = Ui.waitFor(GameScoreActivity_.class);
		assertTrue(Ui.texts(overview).contains("Gefeliciteerd, je hebt gewonnen!"));
		overview.onBackPressed();
		Activity list = Ui.waitFor(GameListActivity_.class);
		// The finished game is listed under finished games with bert's name and the won label.
		Ui.until(() -> Ui.texts(list).containsAll(Arrays.asList("Afgelopen spellen", "bert", "Gewonnen")));
	}

	// The app's screens

	/** Logs in, opens the game whose list row shows the text, and plays on from the overview through the round explanation. */
	private static GameActivity play(String email, String row, Class<? extends GameActivity> screen)
	{
		Ui.logIn(email, "geheim");
		tap(row);
		Ui.waitFor(GameScoreActivity_.class);
		tap("Spelen");
		Ui.waitFor(RoundExplanationActivity_.class);
		tap("Spelen");
		return Ui.waitFor(screen);
	}

	/** Taps the (nearest tappable parent of the) view showing the text on the top screen, once it shows. */
	private static View tap(String text)
	{
		Ui.until(() -> Ui.find(Ui.top().getWindow().getDecorView(), text) != null);
		View view = GameListTest.tap(text);
		// Called with 0 after every tap, so callers check the screen only after the click has been
		// handled.
		Ui.idle(0);
		return view;
	}

	/**
	 * Climbs parents until it reaches a view with a click listener. The walk has no other stop, so
	 * the view must sit under such a view.
	 */
	private static View clickable(View view)
	{
		return view.hasOnClickListeners() ? view : clickable((View) view.getParent());
	}

	/** Types into round D's answer field and sends it with the keyboard's done action. */
	private static void type(Activity play, String answer)
	{
		Ui.type(R.id.answer, answer);
		((TextView) play.findViewById(R.id.answer)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		Ui.idle(0);
	}

	/** The word puzzle's letter tile (tiles follow the answer slots) showing the letter. */
	private static View tile(ViewGroup puzzle, String letter)
	{
		// Searches from the last button backwards because the answer slots come first in the tree
		// and can show the same letter; the first visible match from the end is a tile.
		List<Button> cells = cells(puzzle, new ArrayList<>());
		for (int i = cells.size() - 1; i >= 0; i--)
		{
			if (cells.get(i).isShown() && letter.equals(cells.get(i).getText().toString()))
			{
				return cells.get(i);
			}
		}
		// When no visible tile shows the letter, the test fails at once.
		throw new AssertionError("no tile " + letter);
	}

	/** The letters of the visible tiles, sorted, while the answer slots are empty. */
	private static List<String> tiles(ViewGroup puzzle)
	{
		List<String> letters = new ArrayList<>();
		for (Button cell : cells(puzzle, new ArrayList<>()))
		{
			if (cell.isShown())
			{
				letters.add(cell.getText().toString());
			}
		}
		// The first five visible buttons are the answer slots and must be blank, which ties this
		// helper to five-letter words.
		assertEquals(Arrays.asList("", "", "", "", ""), letters.subList(0, 5));
		letters = new ArrayList<>(letters.subList(5, letters.size()));
		// Sorted so the check does not depend on the order in which the tiles are laid out.
		letters.sort(null);
		return letters;
	}

	/**
	 * Depth-first collection of every Button under the view, in layout order, into the given list,
	 * which is also returned.
	 */
	private static List<Button> cells(View view, List<Button> cells)
	{
		if (view instanceof Button)
		{
			cells.add((Button) view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			cells(((ViewGroup) view).getChildAt(i), cells);
		}
		return cells;
	}

	/**
	 * Depth-first list of ScoreDotView states in layout order, so the dots read left to right as
	 * the screen builds them.
	 */
	private static List<State> dots(View view)
	{
		List<State> states = new ArrayList<>();
		if (view instanceof ScoreDotView)
		{
			states.add(((ScoreDotView) view).getState());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			states.addAll(dots(((ViewGroup) view).getChildAt(i)));
		}
		return states;
	}

	/** A text of the screen's fragment (the game header above it reuses some ids). */
	private static String text(Activity activity, int id)
	{
		return ((TextView) activity.findViewById(R.id.fragment_container).findViewById(id)).getText().toString();
	}

	private static int colour(int id)
	{
		// Resources.getColor without a theme, which is enough for plain colour resources.
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	private static Object fragment()
	{
		// The fragment in the fragment container of the activity Ui.top returns, or null when
		// there is none; the cast needs a FragmentActivity.
		return ((FragmentActivity) Ui.top()).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** What the codex SoundPool of a round screen has played on the platform pool. */
	private static ShadowSoundPool sounds(Object owner)
	{
		// Two reflective steps: the owner's mSoundEffectPool, then that object's mSoundPool, which
		// must be a platform SoundPool to get its shadow.
		return shadowOf((SoundPool) field(field(owner, "mSoundEffectPool"), "mSoundPool"));
	}

	private static Object field(Object owner, String name)
	{
		// Walks up the superclasses because getDeclaredField sees only fields declared on that
		// exact class. The first class that declares the name wins.
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
		{
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			}
			catch (NoSuchFieldException e)
			{
				// Declared higher up
			}
			catch (IllegalAccessException e)
			{
				// setAccessible(true) comes before get, so this only turns a refused access into a
				// test failure.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no field " + name);
	}

	// The stand-in server, acting as the players

	private static Api.Game game(boolean single)
	{
		// The last game in the server's list whose single flag matches, or null; taking the last
		// means the newest game of that kind is used when setup made several.
		Api.Game last = null;
		for (Api.Game game : TestApp.sServer.games())
		{
			last = game.single == single ? game : last;
		}
		return last;
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> plays(Map<String, Object> round)
	{
		// The round's plays entry holds one map per question, in question order.
		return (List<Map<String, Object>>) round.get("plays");
	}

	/**
	 * One value per play, in play order, with null where a play lacks the key.
	 */
	private static List<Object> stored(Map<String, Object> round, String key)
	{
		List<Object> values = new ArrayList<>();
		for (Map<String, Object> play : plays(round))
		{
			values.add(play.get(key));
		}
		return values;
	}

	/**
	 * Adds any Number through floatValue, so integer and decimal times mix: 2.5 and 3 give 5.5.
	 */
	private static float sum(List<Object> times)
	{
		float sum = 0;
		for (Object time : times)
		{
			sum += ((Number) time).floatValue();
		}
		return sum;
	}
}
