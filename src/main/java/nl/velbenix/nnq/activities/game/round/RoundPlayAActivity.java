/*
 * Play screen for round A. Once the views are bound, it shows the round A fragment without
 * animation. Both when the round starts and after each play, it refreshes the score progress view
 * from round A's plays for the current player type.
 */
package nl.velbenix.nnq.activities.game.round;

import nl.velbenix.nnq.R;
import nl.velbenix.nnq.fragments.game.round.RoundPlayAFragment_;
import nl.velbenix.nnq.views.RoundScoreProgressView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_round_play_a)
public class RoundPlayAActivity extends RoundPlayActivity {

    @ViewById(R.id.round_progress)
    protected RoundScoreProgressView mRoundProgressView;

    @AfterViews
    protected void setInitialFragment() {
        // Passing false skips the custom enter and exit animations for this first fragment.
        openFragment(RoundPlayAFragment_.builder().build(), false);
    }

    @Override
    public void onRoundStarted() {
        mRoundProgressView.setRoundA(getGame().round_a.plays, getPlayerType());
    }

    @Override
    public void onRoundPlayed() {
        mRoundProgressView.setRoundA(getGame().round_a.plays, getPlayerType());
    }
}
