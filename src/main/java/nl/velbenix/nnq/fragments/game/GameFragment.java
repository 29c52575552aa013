package nl.velbenix.nnq.fragments.game;

import nl.velbenix.nnq.activities.game.GameActivity;
import nl.velbenix.nnq.fragments.LoginFragment;
import nl.velbenix.nnq.utils.GameSettingsService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment
public abstract class GameFragment extends LoginFragment {

    protected @Bean GameSettingsService mGameSettingsService;

    private GameActivity mGameActivity;

    /**
     * Gets called when the game data has been updated. This method gets
     * overriden by child classes.
     */
    public void onGameUpdated() {
    }

    protected GameActivity getGameActivity() {

        if (mGameActivity == null) {
            throw new IllegalStateException("initialize() was not called");
        }

        return mGameActivity;
    }

    public void initialize(GameActivity gameActivity) {

        if (gameActivity == null) {
            throw new IllegalArgumentException("activity should not be null");
        }

        mGameActivity = gameActivity;
    }
}
