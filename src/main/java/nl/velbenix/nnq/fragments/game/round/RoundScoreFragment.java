package nl.velbenix.nnq.fragments.game.round;

import nl.velbenix.nnq.fragments.game.GameFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * Abstract base class for round score fragments
 */
@EFragment
public abstract class RoundScoreFragment extends GameFragment {

    //
    // Lifecycle methods
    //

    @AfterViews
    protected void initialize() {
        // Views are filled once when injected, so subclasses can assume their widgets exist
        // whenever updateViews runs.
        updateViews();
    }

    @Override
    public void onGameUpdated() {
        // The base class reacts to the update first, so updateViews sees the refreshed game state.
        super.onGameUpdated();
        updateViews();
    }

    //
    // Protected methods
    //

    /**
     * Updates views based on game data
     */
    protected abstract void updateViews();
}
