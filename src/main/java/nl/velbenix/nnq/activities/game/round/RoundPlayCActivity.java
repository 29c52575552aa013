/*
 * Play screen for round C. Once the views are bound, it shows the round C fragment without
 * animation and leaves all round callbacks to the shared play base.
 */
package nl.velbenix.nnq.activities.game.round;

import nl.velbenix.nnq.R;
import nl.velbenix.nnq.fragments.game.round.RoundPlayCFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_round_play_c)
public class RoundPlayCActivity extends RoundPlayActivity {
    @AfterViews
    protected void setInitialFragment() {
        openFragment(RoundPlayCFragment_.builder().build(), false);
    }
}
