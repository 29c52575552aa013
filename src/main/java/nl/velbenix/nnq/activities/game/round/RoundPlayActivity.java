/*
 * Shared base for the round play screens. Back navigation is blocked for the whole round. Each
 * fragment is given this activity as its listener before it is swapped into the container. When
 * the round ends, a failure shows a toast and cancels, and a finish opens the score screen for the
 * same game and round and closes this one. The start and play callbacks are empty here so that
 * subclasses can refresh their own views.
 */
package nl.velbenix.nnq.activities.game.round;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import nl.velbenix.nnq.R;
import nl.velbenix.nnq.fragments.game.round.RoundPlayFragment;

import org.androidannotations.annotations.EActivity;

@EActivity
abstract class RoundPlayActivity extends RoundActivity implements RoundPlayFragment.Listener {

    @Override
    protected boolean showBackButton() {
        // Don't allow the user to navigate back inside a round
        return false;
    }

    @Override
    public void onBackPressed() {
        // The back button is ignored during a round.
    }

    protected int getFragmentContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public void openFragment(RoundPlayFragment fragment, boolean animated) {

        // The listener is set and initialize runs before the transaction, so the fragment can
        // report back through these callbacks from the start.
        fragment.setListener(this);
        fragment.initialize(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (animated) {
            // The four animations apply, in order, to entering, exiting, entering on pop and
            // exiting on pop.
            transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_enter_pop, R.anim.fragment_exit_pop);
        }

        transaction.replace(getFragmentContainerId(), fragment);
        // Fragments go on the back stack, but the user can't pop it because onBackPressed ignores
        // the back key.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    // ---------------------------------------------------------------------------------------------
    // RoundPlayFragment.Listener implementations

    @Override
    public void onRoundStarted() {
    }

    @Override
    public void onRoundFailed() {
        Toast.makeText(this, R.string.error_round_fragment_init, Toast.LENGTH_SHORT).show();
        // RESULT_CANCELED tells any activity that started this one for a result that the round did
        // not complete.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onRoundPlayed() {
    }

    @Override
    public void onRoundFinished() {
        // The same game id and round are passed on so the score screen shows the round that was
        // just played.
        RoundScoreActivity_.intent(this).gameId(gameId).round(round).start();
        finish(); // Remove me from the backstack.
    }
    // ---------------------------------------------------------------------------------------------

    @Override
    public String getTrackableIdentifier() {
        String s;
        // Each of rounds A, C and D gets its own play tracking key, and any other round falls back
        // to a key with "?".
        switch (getRound()) {
            case ROUND_A:
                s = "ronde.a.spelen";
                break;
            case ROUND_C:
                s = "ronde.c.spelen";
                break;
            case ROUND_D:
                s = "ronde.d.spelen";
                break;
            default:
                s = "ronde.?.spelen";
                break;
        }
        return s;
    }
}
