/*
 * Base class for the round fragments. It runs a countdown that updates the shared RoundTimerView
 * in the header every 200 ms, and forwards round events to the Listener set with setListener.
 * Subclasses call startTimer, read getTimerTimeLeft before stopTimer, and override
 * onTimerFinished. When time runs out while the fragment is stopped, the task keeps ticking, and
 * onTimerFinished fires on the first tick after onStart.
 */
package nl.velbenix.nnq.fragments.game.round;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import nl.velbenix.nnq.activities.game.GameActivity;
import nl.velbenix.nnq.fragments.game.GameFragment;
import nl.velbenix.nnq.views.RoundTimerView;

import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class RoundPlayFragment extends GameFragment {

    /**
     * Milliseconds between updates of the timer view and checks for time running out.
     */
    private static final long sTimerViewUpdateInterval = 200;

    // Task to update the view's timer
    private UpdateTimeTask mUpdateTimeTask;

    // The actual timer view
    private RoundTimerView mRoundTimerView;

    private Handler mHandler = new Handler();
    private Listener mListener;
    /**
     * True between onStart and onStop; it decides whether an expired timer may call
     * onTimerFinished.
     */
    private boolean mIsVisible = false;

    protected long getTimerTimeLeft() {
        long timeLeft;
        if (mUpdateTimeTask != null) {
            timeLeft = mUpdateTimeTask.getTimeLeft();

            if (timeLeft <= 0) {
                timeLeft = 0;
            }
        } else {
            // With no timer running, 0 is returned, which is why callers read this before
            // stopTimer.
            timeLeft = 0;
        }

        return timeLeft;
    }

    protected void startTimer(float duration) {
        if (mUpdateTimeTask != null) {
            stopTimer();
        }

        // The start time is taken when the task is built, so the countdown runs from this call.
        // The first tick follows 200 ms later.
        mUpdateTimeTask = new UpdateTimeTask(duration);
        mHandler.postDelayed(mUpdateTimeTask, sTimerViewUpdateInterval);
    }

    protected void stopTimer() {
        if (mUpdateTimeTask != null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            // Clearing the field makes getTimerTimeLeft return 0 from now on.
            mUpdateTimeTask = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsVisible = true;
    }

    @Override
    public void onStop() {
        mIsVisible = false;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void initialize(GameActivity activity) {
        super.initialize(activity);
        // run() uses mRoundTimerView on every tick, so this must run before the first tick fires.
        mRoundTimerView = activity.getGameScoreHeaderView().getRoundTimerView();

        onRoundStarted();
    }

    protected void onRoundStarted() {
        mListener.onRoundStarted();
    }

    protected void onTimerFinished() {

    }

    protected void onRoundFinished() {
        mListener.onRoundFinished();
    }

    protected void onRoundFailed() {
        // A failed round is reported to the listener through onRoundFinished.
        mListener.onRoundFinished();
    }

    protected void onRoundPlayed() {
        mListener.onRoundPlayed();
    }

    protected void openFragment(RoundPlayFragment fragment, boolean animated) {
        mListener.openFragment(fragment, animated);
    }

    private class UpdateTimeTask implements Runnable {

        /**
         * uptimeMillis does not follow wall-clock changes, so setting the device clock does not
         * change the countdown.
         */
        private final long mStartTime = SystemClock.uptimeMillis();
        private final long mDuration;

        /**
         * For a 15-second duration, mDuration is 15000. After 6200 ms it returns 8800, and past
         * 15000 ms it returns 0.
         */
        public synchronized long getTimeLeft() {
            long current_time = SystemClock.uptimeMillis();
            long time_running = current_time - mStartTime;
            return Math.max(0, mDuration - time_running);
        }

        public UpdateTimeTask(float duration){
            mDuration = (long) (1000f * duration);
        }

        @Override
        public void run() {
            if (mRoundTimerView.getVisibility() != View.VISIBLE) {
                mRoundTimerView.setVisibility(View.VISIBLE);
            }
            long time_left = getTimeLeft();

            if (time_left > 0) {
                mRoundTimerView.setTime(time_left);
                // Reposts whatever task the field holds, so a timer replaced by startTimer stops
                // this chain.
                mHandler.postDelayed(mUpdateTimeTask, sTimerViewUpdateInterval);
            } else {
                // When time is up while the fragment is stopped, the view shows 0 and the check
                // repeats every 200 ms. When the fragment is started, onTimerFinished fires once
                // and no further tick is posted.
                if (mIsVisible) {
                    mRoundTimerView.setTime(0);
                    onTimerFinished();
                } else {
                    mRoundTimerView.setTime(0);
                    mHandler.postDelayed(mUpdateTimeTask, sTimerViewUpdateInterval);
                }
            }
        }
    }

    public interface Listener {

        void onRoundStarted();
        void onRoundFinished();
        void onRoundFailed();
        void onRoundPlayed();
        void openFragment(RoundPlayFragment fragment, boolean animate);
    }
}
