/*
 * Plays one multiple-choice question of round A, then hands over to a fresh instance for the next
 * question or submits the round. initialize takes the player's play data from RoundUtils, saves it
 * as started, fills the four answer views and starts the countdown from the base class. A click or
 * the timer running out both lead to play(). play records the time left and the answer, saves
 * them, reveals the right option on a miss and plays a sound. After a short delay, ContinueRound
 * asks RoundUtils again and either opens a new RoundPlayAFragment or submits, and the submit
 * result ends the round.
 */
package nl.velbenix.nnq.fragments.game.round;

import android.os.Handler;
import android.util.Pair;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.obrorex.codex.audio.SoundPool;
import nl.obrorex.codex.error.CustomError;
import nl.velbenix.nnq.Preferences_;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameRoundAPlay;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.utils.RoundUtils;
import nl.velbenix.nnq.views.MultipleChoiceAnswerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_round_play_a)
public class RoundPlayAFragment extends RoundPlayFragment implements MultipleChoiceAnswerView.Listener, RoundUtils.SubmitListener {

    @ViewById(R.id.question)
    protected TextView mQuestionView;

    @ViewById(R.id.answer_a)
    protected MultipleChoiceAnswerView mAnswerViewA;

    @ViewById(R.id.answer_b)
    protected MultipleChoiceAnswerView mAnswerViewB;

    @ViewById(R.id.answer_c)
    protected MultipleChoiceAnswerView mAnswerViewC;

    @ViewById(R.id.answer_d)
    protected MultipleChoiceAnswerView mAnswerViewD;

    @Pref
    protected Preferences_ mPreferences;

    /**
     * Holds the views in the same order as mAnswers, so the index a view reports on click selects
     * the matching pair.
     */
    private MultipleChoiceAnswerView mAnswerViews[];

    private SoundPool mSoundEffectPool;

    private GameRoundAPlay mRoundData;
    final Handler mHandler = new Handler();
    /**
     * Kept as one instance so onStop can remove exactly the pending continuation by identity.
     */
    private ContinueRound mContinueRound = new ContinueRound();
    /**
     * Each pair holds an answer's text and whether it is right, timed out or wrong; initialize
     * replaces this list with the one from RoundUtils.
     */
    private List<Pair<String, GameRoundAPlay.Answer>> mAnswers = new ArrayList<Pair<String, GameRoundAPlay.Answer>>(4);
    private String[] mAnswerLetters = new String[]{"A", "B", "C", "D"};

    @Override
    public void onStop() {
        // A continuation still waiting when the fragment stops is dropped and is not posted again
        // later.
        mHandler.removeCallbacks(mContinueRound);
        super.onStop();
    }

    @AfterViews
    protected void initialize() {
        mSoundEffectPool = new SoundPool(getActivity(), 1, R.raw.vraag_goed, R.raw.vraag_fout);
        mSoundEffectPool.setVolume(mPreferences.soundEffectsVolume().get());

        Game game = getGameActivity().getGame();

        // The round fails when there is no game, the game is not in round A, or it has no round A
        // data.
        if (game == null || game.round != Game.Round.ROUND_A || game.round_a == null) {
            onRoundFailed();
        } else {
            mRoundData = RoundUtils.getRoundDataToPlayA(game, getGameActivity().getPlayerType());

            if (mRoundData == null) {
                onRoundFailed();
            } else {
                try {
                    Dao<GameRoundAPlay, Integer> dao = getDatabaseHelper().getDao(GameRoundAPlay.class);
                    mRoundData.setDao(dao);

                    // The started flag is saved before anything is shown. If that write throws,
                    // the round fails and no timer is started.
                    mRoundData.play_started = true;
                    mRoundData.update();
                } catch (SQLException e) {
                    onRoundFailed();
                    return;
                }

                mAnswers = RoundUtils.getRoundAPlayAnswers(mRoundData);
                mAnswerViews = new MultipleChoiceAnswerView[]{mAnswerViewA, mAnswerViewB, mAnswerViewC, mAnswerViewD};

                if (mAnswers == null) {
                    onRoundFailed();
                } else {
                    // Only as many views as there are answers get content. With three answers,
                    // views A to C are filled and D is left untouched; answers beyond four are
                    // ignored.
                    for (int i = 0; i < Math.min(mAnswers.size(), mAnswerViews.length); i++) {
                        Pair<String, GameRoundAPlay.Answer> answer = mAnswers.get(i);
                        mAnswerViews[i].setContent(i, mAnswerLetters[i], answer.first, GameRoundAPlay.Answer.RIGHT.equals(answer.second), this);
                    }

                    mQuestionView.setText(mRoundData.question);

                    GameSettings settings = getGameActivity().getGameSettings();

                    // startTimer takes seconds, so a round_a_time of 15 gives a countdown of 15000
                    // ms.
                    startTimer(settings.round_a_time);
                    onRoundStarted();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        mSoundEffectPool.release();
        super.onDestroy();
    }

    @Override
    public void onMultipleChoiceAnswerClick(int index) {
        GameRoundAPlay.Answer answer = mAnswers.get(index).second;
        play(answer);
    }

    @UiThread
    protected void play(GameRoundAPlay.Answer answer) {
        // The time left is read before stopTimer, because once the timer is stopped
        // getTimerTimeLeft returns 0. For example, 7350 ms left is stored as 7.35 seconds.
        long time_left = getTimerTimeLeft();
        float time_left_seconds = (float) time_left / 1000f;

        PlayerType player_type = getGameActivity().getPlayerType();

        mRoundData.setTime(player_type, time_left_seconds);
        mRoundData.setAnswer(player_type, answer);

        stopTimer();

        try {
            mRoundData.update();
        } catch (SQLException e) {
            e.printStackTrace();
            onRoundFailed();
            // When the save fails, the round ends here and no continuation is posted.
            return;
        }

        boolean was_right = GameRoundAPlay.Answer.RIGHT.equals(answer);
        long delay;

        // A miss waits 1000 ms instead of 200, leaving the revealed right option on screen longer.
        if (was_right) {
            delay = 200;
        } else {
            delay = 1000;
        }

        // On a wrong answer or a timeout, the right option is marked. Every view is disabled in
        // both cases, so a second answer cannot be given.
        for (int i = 0; i < Math.min(mAnswerViews.length, mAnswers.size()); i++) {
            if (!was_right) {
                Pair<String, GameRoundAPlay.Answer> a = mAnswers.get(i);
                if (GameRoundAPlay.Answer.RIGHT.equals(a.second)) {
                    mAnswerViews[i].markAnswer(true);
                }
            }
            mAnswerViews[i].setEnabled(false);
        }

        int sound = GameRoundAPlay.Answer.RIGHT.equals(answer) ? R.raw.vraag_goed : R.raw.vraag_fout;
        mSoundEffectPool.play(sound);

        onRoundPlayed();

        // Runs ContinueRound after the delay, unless onStop removes it first.
        mHandler.postDelayed(mContinueRound, delay);
    }

    @Override
    public void onRoundSubmitSuccess() {
        onRoundFinished();
    }

    @Override
    public void onRoundSubmitFailed(CustomError error) {
        // The round ends the same way whether or not the submit succeeded; the error is not used
        // here.
        onRoundFinished();
    }

    @Override
    protected void onTimerFinished() {
        super.onTimerFinished();
        // The timeout is saved with 0 seconds left, because the timer task has already counted
        // down to zero.
        play(GameRoundAPlay.Answer.TIMEOUT);
    }

    private final class ContinueRound implements Runnable {

        @Override
        public void run() {
            Game game = getGameActivity().getGame();
            PlayerType player_type = getGameActivity().getPlayerType();

            // Called after the current play has been saved, so a non-null result means there is
            // another question for this player type.
            GameRoundAPlay next_play = RoundUtils.getRoundDataToPlayA(game, player_type);

            if (next_play != null) {
                // The next question gets a new fragment rather than reusing this one, so
                // initialize runs again with fresh views and a new timer.
                RoundPlayFragment fragment = RoundPlayAFragment_.builder().build();
                openFragment(fragment, true);
            } else {
                // Passes this fragment as the SubmitListener, so either submit outcome ends the
                // round through onRoundFinished.
                RoundUtils.submitRoundA(getActivity(), getDatabaseHelper().getWritableDatabase(), game, player_type, getLoginService().getSession(), RoundPlayAFragment.this);
            }
        }
    }
}
