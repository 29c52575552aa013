/*
 * Plays one word-puzzle question of round C, with up to four hints revealed over time, then opens
 * the next puzzle or submits the round. initialize loads and saves the player's play data, shows
 * the first hint, fills the puzzle and starts the countdown. Each hint from the first to the third
 * schedules the next one on the shared Handler. A right word, a pass or a timeout leads to play().
 * play stops both timers, saves the answer and reveals the word unless it was right. It then posts
 * mContinueTask, which onStop holds back and onStart posts again until it has run.
 */
package nl.velbenix.nnq.fragments.game.round;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import nl.obrorex.codex.audio.SoundPool;
import nl.obrorex.codex.error.CustomError;
import nl.velbenix.nnq.Preferences_;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameRoundCPlay;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.utils.RoundUtils;
import nl.velbenix.nnq.views.WordPuzzleView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_round_play_c)
public class RoundPlayCFragment extends RoundPlayFragment implements RoundUtils.SubmitListener, WordPuzzleView.Listener {

    @ViewById(R.id.word_puzzle)
    protected WordPuzzleView mWordPuzzleView;

    @ViewById(R.id.hint_container)
    protected ViewGroup mHintContainer;

    @ViewById(R.id.pass)
    protected Button mPassButton;

    @Pref
    protected Preferences_ mPreferences;

    /**
     * Number of hints shown so far, from 0 to 4; addHint raises it and showHint uses it to pick
     * the next hint.
     */
    private int mHintIndex = 0;
    private SoundPool mSoundEffectPool;
    private GameRoundCPlay mRoundData;

    // Task that shows the next hint
    private Runnable mShowHintTask;

    // Task that moves on after an answer, until it runs
    private Runnable mContinueTask;

    /**
     * Shared by the hint task and the continuation, so each must be removed by its own reference.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onDestroy() {
        mSoundEffectPool.release();
        // Removes a pending hint; otherwise showHint could still run after the sound pool above
        // has been released.
        stopHintTimer();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A continuation that onStop held back runs once the puzzle shows again.
        if (mContinueTask != null) {
            // mContinueTask is set to null as its first step, so once it has run a later onStart
            // posts nothing.
            mHandler.post(mContinueTask);
        }
    }

    @Override
    public void onStop() {
        // Held back while stopped, so it never runs on a detached fragment or after the state is
        // saved.
        mHandler.removeCallbacks(mContinueTask);
        super.onStop();
    }


    @AfterViews
    protected void initialize() {
        // Loads the answer sounds and one sound per hint, so showHint can play each by its
        // resource id.
        mSoundEffectPool = new SoundPool(getActivity(), 1, R.raw.vraag_goed, R.raw.vraag_fout, R.raw.hint1, R.raw.hint2, R.raw.hint3, R.raw.hint4);
        mSoundEffectPool.setVolume(mPreferences.soundEffectsVolume().get());

        Game game = getGameActivity().getGame();

        // The round fails when there is no game, the game is not in round C, or it has no round C
        // data.
        if (game != null && game.round == Game.Round.ROUND_C && game.round_c != null) {
            mRoundData = RoundUtils.getRoundDataToPlayC(game, getGameActivity().getPlayerType());

            if (mRoundData == null) {
                onRoundFailed();
            } else {
                try {
                    Dao<GameRoundCPlay, Integer> dao = getDatabaseHelper().getDao(GameRoundCPlay.class);
                    mRoundData.setDao(dao);

                    // The started flag is saved before anything is shown. If that write throws,
                    // the round fails and no timer is started.
                    mRoundData.play_started = true;
                    mRoundData.update();
                } catch (SQLException e) {
                    onRoundFailed();
                    return;
                }

                // The first hint appears at once and starts the hint timer for the second one.
                showHint();
                mWordPuzzleView.setContent(mRoundData.answer, mRoundData.letters, RoundPlayCFragment.this);

                GameSettings settings = getGameActivity().getGameSettings();

                startTimer(settings.round_c_time);
                onRoundStarted();
            }
        } else {
            onRoundFailed();
        }
    }

    private void showHint() {
        // Hints 1 to 3 each schedule the next one; hint 4 schedules nothing, and any later call
        // adds nothing. With a round_c_hint_time of 10, hints appear at 0, 10, 20 and 30 seconds
        // unless an answer stops the timer.
        if (mHintIndex == 0) {
            addHint("1.", mRoundData.hint_1);
            startHintTimer();

            mSoundEffectPool.play(R.raw.hint1);
        } else if (mHintIndex == 1) {
            addHint("2.", mRoundData.hint_2);
            startHintTimer();

            mSoundEffectPool.play(R.raw.hint2);
        } else if (mHintIndex == 2) {
            addHint("3.", mRoundData.hint_3);
            startHintTimer();

            mSoundEffectPool.play(R.raw.hint3);
        } else if (mHintIndex == 3) {
            addHint("4.", mRoundData.hint_4);

            mSoundEffectPool.play(R.raw.hint4);
        }
    }

    private void addHint(String index, String hint) {
        View list_item = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_round_c_hint, null);
        TextView index_view = (TextView) list_item.findViewById(R.id.index);
        index_view.setText(index);

        TextView hint_view = (TextView) list_item.findViewById(R.id.hint);
        hint_view.setText(hint);

        mHintContainer.addView(list_item);
        // The index goes up only after the item is attached, so showHint always sees how many
        // hints are already on screen.
        mHintIndex++;
    }

    @UiThread
    protected void play(GameRoundCPlay.Answer answer) {
        // The puzzle is disabled first, so no further input reaches it while the answer is being
        // saved.
        mWordPuzzleView.setEnabled(false);
        // The time left is read before stopTimer, because a stopped timer reports 0 left.
        long time_left = getTimerTimeLeft();
        float time_left_seconds = (float) time_left / 1000f;

        final String answer_text;
        // Only a right answer stores the word itself; a pass or a timeout stores an empty text.
        if (GameRoundCPlay.Answer.RIGHT.equals(answer)) {
            answer_text = mRoundData.answer;
        } else {
            answer_text = "";
        }

        stopTimer();
        // Stopping the hint timer here keeps a new hint from appearing after the round has been
        // answered.
        stopHintTimer();


        PlayerType player_type = getGameActivity().getPlayerType();

        try {
            mRoundData.setAnswer(player_type, answer, answer_text, time_left_seconds);
            mRoundData.update();
        } catch (SQLException e) {
            e.printStackTrace();
            onRoundFailed();
            return;
        }

        onRoundPlayed();

        boolean right_answer = GameRoundCPlay.Answer.RIGHT.equals(answer);

        long timeout;

        // A miss waits 1000 ms instead of 200, leaving the revealed word on screen longer.
        if (right_answer) {
            timeout = 200;
        } else {
            timeout = 1000;
        }

        if (!right_answer) {
            mWordPuzzleView.showAnswer();
        }

        int sound = GameRoundCPlay.Answer.RIGHT.equals(answer) ? R.raw.vraag_goed : R.raw.vraag_fout;
        mSoundEffectPool.play(sound);

        // The task is kept in mHontinueTask so onStop can remove it and onStart can post it again.
        mHandler.postDelayed(mContinueTask = new Runnable() {
            @Override
            public void run() {
                mContinueTask = null;
                Game game = getGameActivity().getGame();

                // Called after this play has been saved, so a non-null result means there is
                // another puzzle for this player.
                GameRoundCPlay next_round_data = RoundUtils.getRoundDataToPlayC(game, player_type);

                if (next_round_data != null) {
                    // The next puzzle gets a new fragment, so hints, timers and views all start
                    // fresh.
                    RoundPlayFragment fragment = RoundPlayCFragment_.builder().build();
                    openFragment(fragment, true);
                } else {
                    RoundUtils.submitRoundC(getActivity(), getDatabaseHelper().getWritableDatabase(), game, player_type, getLoginService().getSession(), RoundPlayCFragment.this);
                }
            }
        }, timeout);
    }

    protected void startHintTimer() {
        if (mShowHintTask != null) {
            stopHintTimer();
        }

        mShowHintTask = new Runnable() {
            @Override
            public void run() {
                showHint();
            }
        };

        // The setting is taken as seconds. Any hint task already waiting is removed above, so at
        // most one is pending at a time.
        mHandler.postDelayed(mShowHintTask, getGameActivity().getGameSettings().round_c_hint_time * 1000);
    }

    protected void stopHintTimer() {
        if (mShowHintTask != null) {
            mHandler.removeCallbacks(mShowHintTask);
            mShowHintTask = null;
        }
    }

    @Click(R.id.pass)
    public void onClickPass() {
        play(GameRoundCPlay.Answer.PASS);
        // The button stays disabled, so a second pass cannot be sent.
        mPassButton.setEnabled(false);
    }

    @Override
    public void onRoundSubmitSuccess() {
        onRoundFinished();
    }

    @Override
    public void onRoundSubmitFailed(CustomError error) {
        // The round ends the same way whether or not the submit succeeded.
        onRoundFinished();
    }

    @Override
    protected void onTimerFinished() {
        super.onTimerFinished();
        // The timeout is saved with 0 seconds left, because the timer task has already counted
        // down to zero.
        play(GameRoundCPlay.Answer.TIMEOUT);
    }

    @Override
    public void onWordCorrect() {
        // Stops the hints at once, before play runs.
        stopHintTimer();
        play(GameRoundCPlay.Answer.RIGHT);
    }

    @Override
    public void onWordIncorrect() {

    }
}
