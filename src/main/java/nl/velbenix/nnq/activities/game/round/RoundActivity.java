/*
 * Base for all round screens. It requires a round extra, titles the action bar from that round,
 * and tracks whether the screen is between onStart and onStop so that subclasses can hold back
 * timed events while it is hidden.
 */
package nl.velbenix.nnq.activities.game.round;

import android.os.Bundle;

import nl.velbenix.nnq.activities.game.GameActivity;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.utils.localization.GameLocalizer;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity
public abstract class RoundActivity extends GameActivity {

    @Extra
    public Game.Round round;

    private boolean mIsVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Every later step reads round, so a missing extra is reported through throwRuntimeError
        // before the title lookup.
        if (round == null) {
            throwRuntimeError("'round' extra must be specified when starting " + getClass().getName());
        }

        int title = GameLocalizer.getRoundName(round);
        getSupportActionBar().setTitle(title);

    }

    protected Game.Round getRound() {
        return round;
    }

    @Override
    public void onStart() {
        super.onStart();
        // mIsVisible is true only from onStart until onStop, and RoundPlayDActivity's timer checks
        // it before ending a round.
        mIsVisible = true;
    }

    @Override
    public void onStop() {
        mIsVisible = false;
        super.onStop();
    }

    public boolean isVisible() {
        return mIsVisible;
    }

}
