/*
 * Helpers for the playable rounds (A, C and D) of a Game. They decide whether a player should
 * play, submit or do nothing in a round, find the next unplayed entry, shuffle round A's answer
 * options, send a round to the server and turn answers into ScoreDotView states. getRoundAction
 * relies on getRoundDataToPlayA and getRoundDataToPlayC returning null once nothing is left to
 * play, and it checks that the round's plays exist before those methods iterate them. The three
 * submit methods each build a round-specific request and share one private path that shows a
 * progress dialog, persists the returned Game into SQLite and reports to a SubmitListener.
 */
package nl.velbenix.nnq.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.security.session.Session;
import nl.obrorex.codex.sqlite.RestToSqlitePersister;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameRoundAPlay;
import nl.velbenix.nnq.models.GameRoundCPlay;
import nl.velbenix.nnq.models.GameRoundDPlay;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.models.RoundAction;
import nl.velbenix.nnq.rest.requests.game.AnswerRoundARequest;
import nl.velbenix.nnq.rest.requests.game.AnswerRoundCRequest;
import nl.velbenix.nnq.rest.requests.game.AnswerRoundDRequest;
import nl.velbenix.nnq.views.ScoreDotView;

public class RoundUtils {


    /**
     * Pairs each answer text of a round A play with its Answer tag, so the caller can still tell
     * which option is right after the order is mixed. The shuffle uses a Random seeded from the
     * current time offset by a constant, so calls made in different milliseconds usually give
     * different orders. The list always holds exactly four entries, whatever the field values are.
     */
    public static List<Pair<String, GameRoundAPlay.Answer>> getRoundAPlayAnswers(GameRoundAPlay round) {
        List<Pair<String, GameRoundAPlay.Answer>> answers = new ArrayList<>(4);
        answers.add(new Pair<>(round.right, GameRoundAPlay.Answer.RIGHT));
        answers.add(new Pair<>(round.wrong_1, GameRoundAPlay.Answer.WRONG_1));
        answers.add(new Pair<>(round.wrong_2, GameRoundAPlay.Answer.WRONG_2));
        answers.add(new Pair<>(round.wrong_3, GameRoundAPlay.Answer.WRONG_3));
        Collections.shuffle(answers, new Random(new Date().getTime() - 12332L));
        return answers;
    }

    /**
     * Returns PLAY while the player still has something to answer in the round, SUBMIT when
     * nothing is left to play but the game is waiting on this player, and NONE otherwise. NONE
     * also covers a game that is not PLAYING, a game with no current round, and a requested round
     * earlier than the game's current round. For example, a game already at ROUND_C gives NONE
     * when asked about ROUND_A.
     */
    public static RoundAction getRoundAction(Game game, Game.Round round, PlayerType player) {

        // Game is not active
        if(!Game.State.PLAYING.equals(game.state) || Game.Round.NONE.equals(game.round) || game.round.ordinal() > round.ordinal()) {
            return RoundAction.NONE;
        }

        // Round data is not set
        boolean has_game_data;
        // The plays must exist before the second switch reads them, because the round A and C
        // lookups iterate them and round D reads round_started. Any round other than A, C or D
        // counts as having no data and gives NONE.
        switch(round) {
            case ROUND_A:
                has_game_data = game.round_a != null && game.round_a.plays != null;
                break;
            case ROUND_C:
                has_game_data = game.round_c != null && game.round_c.plays != null;
                break;
            case ROUND_D:
                has_game_data = game.round_d != null && game.round_d.plays != null;
                break;
            default:
                has_game_data = false;
        }
        if(!has_game_data) {
            return RoundAction.NONE;
        }

        // We can play it
        boolean should_play;
        // Round D counts as playable as a whole until its round_started flag is set. Rounds A and
        // C stay playable while at least one unplayed entry is found.
        switch(round) {
            case ROUND_A:
                should_play = getRoundDataToPlayA(game, player) != null;
                break;
            case ROUND_C:
                should_play = getRoundDataToPlayC(game, player) != null;
                break;
            case ROUND_D:
                should_play = !game.round_d.round_started;
                break;
            default:
                should_play = false;
        }

        // GameStateUtils is consulted only when nothing is left to play, to choose between SUBMIT
        // and NONE.
        return should_play
                ? RoundAction.PLAY
                : GameStateUtils.isWaitingForPlayer(game, player)
                    ? RoundAction.SUBMIT
                    : RoundAction.NONE;
    }

    /**
     * Returns the first play, in list order, that was not started during the game and has no
     * answer for this player yet, or null when every play is done. g.round_a and its plays must be
     * non-null; getRoundAction checks this before calling.
     */
    public static GameRoundAPlay getRoundDataToPlayA(Game g, PlayerType playerType) {
        for(GameRoundAPlay roundData : g.round_a.plays) {
            // Al tijdens spel beantwoord
            if(roundData.play_started
                    // Of er bestaat al een antwoord voor deze speler
                    || !roundData.getAnswer(playerType).equals(GameRoundAPlay.Answer.NONE)
                    ) {
                continue;
            }
            return roundData;
        }
        return null;
    }

    /**
     * Same search as getRoundDataToPlayA, over the round C plays, reading the player's answer
     * result instead. g.round_c and its plays must be non-null.
     */
    public static GameRoundCPlay getRoundDataToPlayC(Game g, PlayerType playerType) {
        for(GameRoundCPlay roundData : g.round_c.plays) {
            // Al tijdens spel beantwoord
            if(roundData.play_started
                    // Of er bestaat al een antwoord voor deze speler
                    || !roundData.getAnswerResult(playerType).equals(GameRoundCPlay.Answer.NONE)
                    ) {
                continue;
            }
            return roundData;
        }
        return null;
    }
    
    /**
     * Receives the outcome of submitRoundA, submitRoundC or submitRoundD; each callback cancels
     * the progress dialog before calling it.
     */
    public interface SubmitListener {
        public void onRoundSubmitSuccess();
        public void onRoundSubmitFailed(CustomError ce);
    }

    /**
     * Wraps the request in a RestToSqlitePersister so that the Game in the response is written to
     * the database, and shows a progress dialog until the persister reports back. The context must
     * be able to show a dialog. The result listener is registered with addMapping before execute,
     * so it is in place before any result arrives.
     */
    private static void submitRound(final Context context, SQLiteDatabase sqLiteDatabase, RestRequest request, final SubmitListener listener) {

        RestToSqlitePersister p = new RestToSqlitePersister(request, sqLiteDatabase);
        final ProgressDialog progress_dialog = new ProgressDialog(context);
        progress_dialog.setMessage(context.getString(R.string.progress_dialog_submitting_play_data));
        progress_dialog.show();

        // The empty key maps the response to the Game model. Both callbacks cancel the dialog
        // first, so it is gone before the listener reacts.
        p.addMapping("", Game.class, new RestToSqlitePersister.ResultListener() {
            @Override
            public void onUpdateSuccess(Class<?> aClass, Object[] objects) {
                progress_dialog.cancel();
                listener.onRoundSubmitSuccess();
            }
            @Override
            public void onUpdateFailure(Class<?> aClass, CustomError customError) {
                progress_dialog.cancel();
                listener.onRoundSubmitFailed(customError);
            }
        });

        p.execute();
    }

    /**
     * Sends every round A play, answered or not, for the given player. plays is only iterated, so
     * any iterable collection works here, and the request receives a new List holding the same
     * play objects.
     */
    public static void submitRoundA(Context context, SQLiteDatabase sqLiteDatabase, Game game, PlayerType player, Session session, SubmitListener listener) {
        Iterator<GameRoundAPlay> iterator = game.round_a.plays.iterator();
        List<GameRoundAPlay> game_round_a_plays = new ArrayList<>();
        while(iterator.hasNext()) {
            game_round_a_plays.add(iterator.next());
        }
        // Maak request GameRoundAPlays
        final AnswerRoundARequest request = new AnswerRoundARequest(context, session, game.round_a.id, game_round_a_plays, player);
        submitRound(context, sqLiteDatabase, request, listener);
    }

    /**
     * Round C counterpart of submitRoundA, with the same copy of the plays into a new List.
     */
    public static void submitRoundC(Context context, SQLiteDatabase sqLiteDatabase, Game game, PlayerType player, Session session, SubmitListener listener) {
        Iterator<GameRoundCPlay> iterator = game.round_c.plays.iterator();
        List<GameRoundCPlay> game_round_c_plays = new ArrayList<>();
        while(iterator.hasNext()) {
            game_round_c_plays.add(iterator.next());
        }
        // Maak request GameRoundCPlays
        final AnswerRoundCRequest request = new AnswerRoundCRequest(context, session, game.round_c.id, game_round_c_plays, player);
        submitRound(context, sqLiteDatabase, request, listener);
    }

    /**
     * The whole round_d object goes to the request rather than a list of plays.
     */
    public static void submitRoundD(final Context context, SQLiteDatabase sqLiteDatabase, Game game, PlayerType player, Session session, SubmitListener listener) {
        final AnswerRoundDRequest request = new AnswerRoundDRequest(context, session, game.round_d, player);
        submitRound(context, sqLiteDatabase, request, listener);
    }

    /**
     * Maps a round A answer to a dot state during play. NONE, RIGHT and TIMEOUT keep their own
     * state, and every other answer shows as WRONG.
     */
    public static ScoreDotView.State getScoreDotViewStateForPlaying(GameRoundAPlay.Answer answer) {
        switch(answer) {
            case NONE: return ScoreDotView.State.NONE;
            case RIGHT: return ScoreDotView.State.RIGHT;
            case TIMEOUT: return ScoreDotView.State.TIMEOUT;
            default: return ScoreDotView.State.WRONG;
        }
    }

    /**
     * During play, any round D answer not listed here, such as QUIT, shows as NONE. The score
     * variant shows QUIT as its own state instead.
     */
    public static ScoreDotView.State getScoreDotViewStateForPlaying(GameRoundDPlay.Answer answer) {
        switch(answer) {
            case RIGHT: return ScoreDotView.State.RIGHT;
            case WRONG: return ScoreDotView.State.WRONG;
            case PASS: return ScoreDotView.State.PASS;
            case TIMEOUT: return ScoreDotView.State.TIMEOUT;
            case NONE: return ScoreDotView.State.NONE;
            default: return ScoreDotView.State.NONE;
        }
    }

    /**
     * Score-screen mapping for round A, with the same rule as the playing variant: only NONE,
     * RIGHT and TIMEOUT keep their state.
     */
    public static ScoreDotView.State getScoreDotViewStateForScore(GameRoundAPlay.Answer answer) {
        switch(answer) {
            case NONE: return ScoreDotView.State.NONE;
            case RIGHT: return ScoreDotView.State.RIGHT;
            case TIMEOUT: return ScoreDotView.State.TIMEOUT;
            default: return ScoreDotView.State.WRONG;
        }
    }

    /**
     * Round C only tells apart right, unanswered and everything else, which shows as WRONG.
     */
    public static ScoreDotView.State getScoreDotViewStateForScore(GameRoundCPlay.Answer answer) {
        switch(answer) {
            case RIGHT: return ScoreDotView.State.RIGHT;
            case NONE: return ScoreDotView.State.NONE;
            default: return ScoreDotView.State.WRONG;
        }
    }

    /**
     * Score-screen mapping for round D. Unlike the playing variant, QUIT keeps its own state and
     * any unlisted answer becomes WRONG.
     */
    public static ScoreDotView.State getScoreDotViewStateForScore(GameRoundDPlay.Answer answer) {
        switch(answer) {
            case NONE: return ScoreDotView.State.NONE;
            case RIGHT: return ScoreDotView.State.RIGHT;
            case PASS: return ScoreDotView.State.PASS;
            case TIMEOUT: return ScoreDotView.State.TIMEOUT;
            case QUIT: return ScoreDotView.State.QUIT;
            default: return ScoreDotView.State.WRONG;
        }
    }
}
