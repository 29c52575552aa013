/*
 * Runs round D inside the activity itself. The questions from game.round_d.plays are shown one at
 * a time, and each typed answer is fuzzy-matched against the delimiter-separated reference
 * answers. Questions that were passed are revisited once, after the last question. Each answer is
 * saved on its play row, then sounded and flashed, while mAnswerList mirrors the state of every
 * question by index. A timer driven by a Handler counts down the configured round time. When it
 * runs out, unanswered questions are saved as timed out and the round is submitted through
 * RoundUtils, and both submit callbacks lead to the score screen.
 */
package nl.velbenix.nnq.activities.game.round;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import nl.obrorex.codex.audio.SoundPool;
import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.listeners.OnReturnActionListener;
import nl.velbenix.nnq.Preferences_;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameRoundD;
import nl.velbenix.nnq.models.GameRoundDPlay;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.utils.JaroWinkler;
import nl.velbenix.nnq.utils.RoundUtils;
import nl.velbenix.nnq.utils.StringNormalizer;
import nl.velbenix.nnq.views.RoundScoreProgressView;
import nl.velbenix.nnq.views.RoundTimerView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_round_play_d)
public class RoundPlayDActivity extends RoundPlayActivity implements RoundUtils.SubmitListener {

    @Pref
    protected Preferences_ mPreferences;

    @ViewById(R.id.question)
    protected TextView mQuestionView;

    @ViewById(R.id.answer)
    protected EditText mAnswerView;

    @ViewById(R.id.round_progress)
    protected RoundScoreProgressView mRoundProgressView;

    @ViewById(R.id.highlight)
    protected View mHighlight;

    protected AlphaAnimation mHighlightAnimation;

    /**
     * Holds one entry per play, in the iteration order of round_d.plays, so entry i matches
     * getPlayData(i). Each entry starts as NONE and becomes RIGHT, WRONG, PASS or TIMEOUT.
     */
    private List<GameRoundDPlay.Answer> mAnswerList = new ArrayList<GameRoundDPlay.Answer>();
    private int mQuestionIndex = 0;
    /**
     * Becomes true once the first pass over all questions is done. After that, only later
     * questions marked PASS are visited.
     */
    private boolean mPassRetry = false;
    private UpdateTimeTask mUpdateTimeTask;
    private Handler mHandler = new Handler();
    /**
     * The timer ticks every 200 ms, so both the timer view and the timeout check can lag by up to
     * that much.
     */
    private static final long sTimerViewUpdateInterval = 200L;
    
    private SoundPool mSoundEffectPool;
    
    @AfterViews
    public void initializeSound() {
        
        // The pool preloads the three answer sounds that play() chooses from, and its volume comes
        // from the sound-effects preference.
        mSoundEffectPool = new SoundPool(this, 1, R.raw.vraag_goed, R.raw.vraag_fout, R.raw.vraag_pas);
        mSoundEffectPool.setVolume(mPreferences.soundEffectsVolume().get());
        
    }

    @Override
    public void onDestroy() {
        // Removing the pending timer callback stops the task from firing onTimerFinished after the
        // activity is destroyed.
        mSoundEffectPool.release();
        stopTimer();
        super.onDestroy();
    }

    private void submit() {

        // Pattern.quote makes split treat the delimiter literally, so a delimiter such as "|"
        // splits the text instead of acting as a regex alternation.
        String delimiter = Pattern.quote(getGameSettings().value_delimiter);
        String answer_compound = getPlayData(mQuestionIndex).answer;
        String[] answers = answer_compound.split(delimiter);

        // Iterate over each string
        GameRoundDPlay.Answer answer = GameRoundDPlay.Answer.WRONG;
        // Input and references are normalized the same way. The first reference with Jaro-Winkler
        // similarity above 0.85 makes the answer RIGHT, and if none reaches that, it stays WRONG.
        String input = StringNormalizer.normalizeDutch(mAnswerView.getText().toString());
        for (String reference : answers) {
            reference = StringNormalizer.normalizeDutch(reference);
            if (JaroWinkler.similarity(input, reference) > 0.85) {
                answer = GameRoundDPlay.Answer.RIGHT;
                break;
            }
        }
        
        play(answer);
    
    }

    @Click(R.id.pass)
    protected void pass() {
        play(GameRoundDPlay.Answer.PASS);
    }

    /**
     * round_d.plays is only iterated, so the loop counts up to the requested position. It returns
     * null when the index is past the end, for example index 0 with no plays.
     */
    private GameRoundDPlay getPlayData(int questionIndex) {

        GameRoundDPlay result = null;

        int index = 0;
        for (GameRoundDPlay play : getGame().round_d.plays ) {
            if (index == questionIndex) {
                result = play;
                break;
            }
            index++;
        }

        return result;
    }

    @AfterViews
    protected void setInitialFragment() {

        Game game = getGame();

        // The round fails unless the game exists, is currently in round D and has round D data.
        if ((game == null) || (game.round != Game.Round.ROUND_D) || (game.round_d == null)) {
            onRoundFailed();
            return;
        }

        // A round already marked as started is refused, so reopening this screen can't replay
        // round D.
        if (game.round_d.round_started) {
            onRoundFailed();
            return;
        }

        GameRoundDPlay play = getPlayData(mQuestionIndex);

        if (play == null) {
            onRoundFailed();
            return;
        }

        // The list gets one NONE entry per play, keeping its indexes aligned with the plays.
        mAnswerList.clear();
        for(GameRoundDPlay play1: game.round_d.plays) {
            mAnswerList.add(GameRoundDPlay.Answer.NONE);
        }

        // Mark the round as started
        try {

            Dao<GameRoundD, Integer> round_d_dao = getDatabaseHelper().getDao(GameRoundD.class);
            game.round_d.setDao(round_d_dao);
            game.round_d.round_started = true;
            // The started flag is saved before the first question appears. If saving fails, the
            // round aborts without showing anything.
            game.round_d.update();

        } catch (SQLException e) {
            e.printStackTrace();
            onRoundFailed();
            return;
        }

        mAnswerView.setOnEditorActionListener(new OnReturnActionListener() {
            @Override
            public void onReturnAction(TextView textView) {
                // Pressing the return key on the keyboard submits the typed answer.
                RoundPlayDActivity.this.submit();
            }
        });

        updateQuestion();

        GameSettings settings = getGameSettings();
        // round_d_time is in seconds, and UpdateTimeTask converts it to milliseconds.
        startTimer(settings.round_d_time);

        onRoundStarted();
    }

    private void updateQuestion() {
        GameRoundDPlay play = getPlayData(mQuestionIndex);
        mQuestionView.setText(play.question);
        mAnswerView.setText("");
    }

    protected long getTimerTimeLeft() {

        if (mUpdateTimeTask != null) {
            long result = mUpdateTimeTask.getTimeLeft();
            // A missing task or a negative result both yield 0, so submitRound never stores a
            // negative time.
            return (result > 0) ? result : 0L;
        }

        return 0L;
    }

    protected void startTimer(float duration) {

        // Starting a new timer removes any task already queued, so only one countdown runs at a
        // time.
        if (mUpdateTimeTask != null) {
            stopTimer();
        }

        mUpdateTimeTask = new UpdateTimeTask(duration);
        mHandler.postDelayed(mUpdateTimeTask, sTimerViewUpdateInterval);
    }

    protected void stopTimer() {

        if (mUpdateTimeTask != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            mUpdateTimeTask = null;
        }
    }

    @UiThread
    protected void play(GameRoundDPlay.Answer answer) {

        try {

            // The answer overwrites the current entry even when that entry was PASS during the
            // revisit pass.
            mAnswerList.set(mQuestionIndex, answer);

            // Register the answer value with the current question.
            GameRoundDPlay play_data = getPlayData(mQuestionIndex);
            PlayerType player_type = getPlayerType();

            Dao<GameRoundDPlay, Integer> round_d_play_dao = getDatabaseHelper().getDao(GameRoundDPlay.class);

            play_data.setDao(round_d_play_dao);
            // The typed text is stored along with the answer value for this player type.
            play_data.setAnswer(player_type, answer, mAnswerView.getText().toString());
            play_data.update();

            int sound;
            // RIGHT and PASS have their own sounds, and WRONG and TIMEOUT share the wrong-answer
            // sound.
            if (GameRoundDPlay.Answer.RIGHT.equals(answer)) {
                sound = R.raw.vraag_goed;
            } else if(GameRoundDPlay.Answer.PASS.equals(answer)) {
                sound = R.raw.vraag_pas;
            } else {
                sound = R.raw.vraag_fout;
            }
            
            mSoundEffectPool.play(sound);
            
            animatedAnswer(answer);

            // Submit the round if the timer has timed out.
            if (GameRoundDPlay.Answer.TIMEOUT.equals(answer)) {
                submitRound();
            } else if (!selectNextQuestion()) {
                submitRound();
            }

            // The progress view refreshes after selectNextQuestion may have moved mQuestionIndex,
            // so it marks the new current question.
            onRoundPlayed();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * RIGHT and WRONG/TIMEOUT flash different colours, while PASS gets 0 and no flash. One shared
     * animation fades the highlight from opaque to transparent over 350 ms and keeps it
     * transparent afterwards.
     */
    private void animatedAnswer(GameRoundDPlay.Answer answer) {

        int highlight_color;

        if (GameRoundDPlay.Answer.RIGHT.equals(answer)) {
            highlight_color = getResources().getColor(R.color.answer_highlight_right);
        } else if (GameRoundDPlay.Answer.PASS.equals(answer)) {
            highlight_color = 0;
        } else {
            highlight_color = getResources().getColor(R.color.answer_highlight_wrong);
        }

        //noinspection ConstantConditions
        if (highlight_color != 0) {

            if (mHighlightAnimation == null) {
                mHighlightAnimation = new AlphaAnimation(1.0f, 0.0f);
                mHighlightAnimation.setDuration(350);
                mHighlightAnimation.setFillAfter(true);
            }

            mHighlight.setBackgroundColor(highlight_color);
            mHighlight.startAnimation(mHighlightAnimation);
        }
    }

    /**
     * Returns false when no question is left. Example with four answers [PASS, RIGHT, PASS,
     * WRONG]: the first pass goes 0→1→2→3, and at the last index a scan from 0 finds PASS at 0 and
     * starts the revisit pass. After index 0 is answered, a scan from 1 finds 2, and after index
     * 2, a scan from 3 finds nothing, so the round is submitted. A question passed again during
     * the revisit is never revisited, because the scans only move forward.
     */
    private boolean selectNextQuestion() {

        boolean result = true;

        if (mQuestionIndex < mAnswerList.size() - 1) {
            if (mPassRetry) {
                for(int i = mQuestionIndex + 1; i < mAnswerList.size(); i++) {
                    GameRoundDPlay.Answer answer = mAnswerList.get(i);
                    if (answer.equals(GameRoundDPlay.Answer.PASS)) {
                        mQuestionIndex = i;
                        updateQuestion();
                        return result;
                    }
                }
                result = false;
            } else {
                mQuestionIndex++;
                updateQuestion();
            }
        } else if (!mPassRetry) {
            for(int i = 0; i < mAnswerList.size(); i++) {
                GameRoundDPlay.Answer answer = mAnswerList.get(i);
                if (answer.equals(GameRoundDPlay.Answer.PASS)) {
                    mPassRetry = true;
                    mQuestionIndex = i;
                    updateQuestion();
                    return result;
                }
            }
            result = false;
        } else {
            result = false;
        }

        return result;
    }

    protected void submitRound() {

        // The remaining time goes from milliseconds to seconds, for example 12500 becomes 12.5,
        // and on timeout it is 0.
        float time_left = (float) getTimerTimeLeft() / 1000.f;
        PlayerType player_type = getPlayerType();
        Game game = getGame();
        GameRoundD round_d = game.round_d;

        try {

            Dao<GameRoundD, Integer> round_d_dao = getDatabaseHelper().getDao(GameRoundD.class);
            round_d.setTime(player_type, time_left);
            round_d.setDao(round_d_dao);
            round_d.update();

            // The timer stops before the scores are sent, so it can't fire onTimerFinished during
            // submission.
            stopTimer();

            // This activity acts as both the context and the SubmitListener, so RoundUtils reports
            // the outcome to onRoundSubmitSuccess or onRoundSubmitFailed.
            RoundUtils.submitRoundD(this, getDatabaseHelper().getWritableDatabase(), getGame(), getPlayerType(),
                    mLoginService.getSession(), this);

        }  catch (SQLException e) {
            e.printStackTrace();
            onRoundFailed();
        }
    }

    /**
     * Only NONE entries become TIMEOUT, in both memory and the database, and passed questions keep
     * PASS. The following play(TIMEOUT) then records TIMEOUT on the current question and submits
     * the round.
     */
    protected void onTimerFinished() {

        // Mark all unanswered questions as timed out.
        try {

            int i = 0;
            Dao<GameRoundDPlay, Integer> round_d_play_dao = getDatabaseHelper().getDao(GameRoundDPlay.class);

            for(GameRoundDPlay play: getGame().round_d.plays) {
                // i counts up alongside the plays, so mAnswerList.get(i) belongs to the same play.
                GameRoundDPlay.Answer answer = mAnswerList.get(i);
                if (GameRoundDPlay.Answer.NONE.equals(answer)) {
                    mAnswerList.set(i, GameRoundDPlay.Answer.TIMEOUT);
                    play.setAnswer(getPlayerType(), GameRoundDPlay.Answer.TIMEOUT, null);
                    play.setDao(round_d_play_dao);
                    play.update();
                }
                i++;
            }

            play(GameRoundDPlay.Answer.TIMEOUT);

        } catch (SQLException e) {
            e.printStackTrace();
            onRoundFailed();
        }

    }

    // ---------------------------------------------------------------------------------------------
    // RoundPlayFragment.Listener implementations

    @Override
    public void onRoundStarted() {
        // mQuestionIndex lets the progress view mark the current question among the plays.
        mRoundProgressView.setRoundD(getGame().round_d.plays, getPlayerType(), mQuestionIndex);
    }

    @Override
    public void onRoundPlayed() {
        super.onRoundPlayed();
        mRoundProgressView.setRoundD(getGame().round_d.plays, getPlayerType(), mQuestionIndex);
    }

    // ---------------------------------------------------------------------------------------------

    // RoundUtils.SubmitListener implementations

    @Override
    public void onRoundSubmitSuccess() {
        onRoundFinished();
    }

    @Override
    public void onRoundSubmitFailed(CustomError error) {
        // An error occurred while submitting the round D scores. We still want the player
        // to finish this round.
        onRoundFinished();
    }

    // ---------------------------------------------------------------------------------------------

    // Periodically updates the timer view and finishes the round when the time is up.
    private class UpdateTimeTask implements Runnable {

        private final long mStartTime;
        private final long mDuration; // ... in milliseconds.

        /**
         * Elapsed time comes from SystemClock.uptimeMillis, which does not count deep sleep, so
         * the countdown pauses while the device sleeps. The result is clamped at 0.
         */
        public synchronized long getTimeLeft() {
            final long current_time = SystemClock.uptimeMillis();
            final long time_running = current_time - mStartTime;
            return Math.max(0, mDuration - time_running);
        }

        public UpdateTimeTask(float duration) {
            mStartTime = SystemClock.uptimeMillis();
            // The duration goes from seconds to milliseconds with truncation, for example 90.5
            // becomes 90500.
            mDuration = (long) (duration * 1000.f);
        }

        public void run() {

            final RoundTimerView timer_view =
                    getGameScoreHeaderView().getRoundTimerView();

            // The timer view is hidden until the first tick makes it visible.
            if (timer_view.getVisibility() != View.VISIBLE) {
                timer_view.setVisibility(View.VISIBLE);
            }

            long time_left = getTimeLeft();
            if (time_left > 0L) {
                timer_view.setTime(time_left);
                // The task reposts itself on every tick until the time is up.
                mHandler.postDelayed(mUpdateTimeTask, sTimerViewUpdateInterval);

            } else if (isVisible()) { // Only finish the round while the activity is visible
                timer_view.setTime(0);
                onTimerFinished();

            } else {
                // Once the time is up while the screen is hidden, the task keeps polling every
                // interval until onStart makes it visible, and only then finishes the round.
                timer_view.setTime(0);
                // Not visible: check again later ...
                mHandler.postDelayed(mUpdateTimeTask, sTimerViewUpdateInterval);
            }
        }
    }

}
