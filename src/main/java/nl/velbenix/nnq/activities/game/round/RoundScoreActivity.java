/*
 * Shows the end-of-round score screen. A score fragment, chosen by game type and current round,
 * fills the fragment container, and a toolbar below it follows the remote game refresh cycle. A
 * refresh started through updateGameFromRemote shows a busy indicator. On success, onGameUpdated
 * goes to the fragment stored in mCurrentFragment and the game toolbar is rebuilt; on failure, a
 * reload button starts the refresh again. The hasPlayContinue extra decides whether any continue
 * button appears.
 */
package nl.velbenix.nnq.activities.game.round;

import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.View;

import java.util.Arrays;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.obrorex.codex.views.toolbar.ToolbarItem;
import nl.obrorex.codex.views.toolbar.items.ToolbarActivityIndicator;
import nl.obrorex.codex.views.toolbar.items.ToolbarButton;
import nl.obrorex.codex.views.toolbar.items.ToolbarSpacer;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.fragments.game.GameFragment;
import nl.velbenix.nnq.fragments.game.round.RoundScoreAMultiplayerFragment_;
import nl.velbenix.nnq.fragments.game.round.RoundScoreASingleplayerFragment_;
import nl.velbenix.nnq.fragments.game.round.RoundScoreCMultiplayerFragment_;
import nl.velbenix.nnq.fragments.game.round.RoundScoreCSingleplayerFragment_;
import nl.velbenix.nnq.fragments.game.round.RoundScoreDMultiplayerFragment_;
import nl.velbenix.nnq.fragments.game.round.RoundScoreDSingleplayerFragment_;
import nl.velbenix.nnq.fragments.game.round.RoundScoreFragment;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.RoundAction;
import nl.velbenix.nnq.utils.GameStateUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_round_score)
public class RoundScoreActivity extends RoundActivity {

	@ViewById(R.id.toolbar)
	protected Toolbar mToolbar;

	/**
	 * Defaults to true, so the continue buttons show unless the launching intent passes false.
	 */
	@Extra
	public boolean hasPlayContinue = true;

	/**
	 * Last fragment passed to openFragment; it stays null until one is opened, and until then game
	 * updates reach no fragment.
	 */
	private GameFragment mCurrentFragment;

	/**
	 * Returns null when the game type is neither singleplayer nor multiplayer, or when the round
	 * is not A, C or D, so callers must check the result before opening it.
	 */
	private GameFragment createRoundScoreFragment() {
		RoundScoreFragment fragment = null;

		Game game = getGame();
		if (Game.Type.SINGLEPLAYER.equals(game.type)) {
			switch (round) {
				case ROUND_A:
					fragment = RoundScoreASingleplayerFragment_.builder().build();
					break;
				case ROUND_C:
					fragment = RoundScoreCSingleplayerFragment_.builder().build();
					break;
				case ROUND_D:
					fragment = RoundScoreDSingleplayerFragment_.builder().build();
					break;
			}

		} else if (Game.Type.MULTIPLAYER.equals(game.type)) {
			switch (round) {
				case ROUND_A:
					fragment = RoundScoreAMultiplayerFragment_.builder().build();
					break;
				case ROUND_C:
					fragment = RoundScoreCMultiplayerFragment_.builder().build();
					break;
				case ROUND_D:
					fragment = RoundScoreDMultiplayerFragment_.builder().build();
					break;
			}
		}

		return fragment;
	}

	/**
	 * Adds the busy toolbar after the parent starts the refresh; the success or failure callback
	 * replaces it later.
	 */
	@Override
	protected void updateGameFromRemote() {
		super.updateGameFromRemote();

		showToolbarBusy();
	}

	@Override
	protected void onGameUpdateSuccess() {
		super.onGameUpdateSuccess();

		// The null check covers a round with no score fragment, where setInitialGameFragment
		// opened nothing.
		if(mCurrentFragment != null) {
			mCurrentFragment.onGameUpdated();
		}

		showToolbarGame();
	}

	@Override
	protected void onGameUpdateFailed(CustomError customError) {
		super.onGameUpdateFailed(customError);
		// Swaps the busy indicator for a reload button so the user can retry the refresh.
		showToolbarGameUpdate();
	}

	@AfterViews protected void showToolbarGame() {
		Game game = getGame();
		// GameStateUtils supplies the player's next round and the action due in it; only the
		// action decides the toolbar here, and the round is passed on to the next screen.
		Pair<Game.Round, RoundAction> round_action = GameStateUtils.getAction(game, getPlayerType());

		// There are three outcomes. A PLAY action with hasPlayContinue gives a button into the
		// next round's explanation; hasPlayContinue alone gives a button that only closes this
		// screen; without hasPlayContinue the toolbar is hidden.
		if(hasPlayContinue && RoundAction.PLAY.equals(round_action.second)) {
			mToolbar.setVisibility(View.VISIBLE);

			ToolbarItem spacer = new ToolbarSpacer(this);
			ToolbarItem continue_button = new ToolbarButton(this, R.string.button_play_continue,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RoundExplanationActivity_.intent(RoundScoreActivity.this)
									.gameId(gameId).round(round_action.first).start();
							// Finishing here closes the score screen, so Back from the explanation
							// screen does not return to it.
							finish();
						}
					});

			mToolbar.setItems(Arrays.asList(spacer, continue_button));
		}
		else if(hasPlayContinue) {
			showToolbarContinue();
		}
		else {
			showToolbarEmpty();
		}
	}

	/**
	 * Opens without animation because this is the container's first content; a null fragment
	 * leaves the container empty.
	 */
	@AfterViews protected void setInitialGameFragment() {
		GameFragment fragment = createRoundScoreFragment();
		if(fragment != null) {
			openFragment(fragment, false);
		}
	}

	public void openFragment(GameFragment fragment, boolean animated) {
		// initialize is called with this activity before the transaction attaches the fragment.
		fragment.initialize(this);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if(animated) {
			transaction.setCustomAnimations(
					nl.velbenix.nnq.R.anim.fragment_enter, nl.velbenix.nnq.R.anim.fragment_exit,
					nl.velbenix.nnq.R.anim.fragment_enter_pop, nl.velbenix.nnq.R.anim.fragment_exit_pop);
		}
		// replace removes whatever fragment the container held, and no back-stack entry is added,
		// so Back does not step through earlier fragments.
		transaction.replace(nl.velbenix.nnq.R.id.fragment_container, fragment);
		transaction.commit();

		// Recorded right after commit, which runs asynchronously, so mCurrentFragment can point at
		// a fragment that is not yet attached when a game update arrives.
		mCurrentFragment = fragment;
	}

	/**
	 * Each toolbar variant puts a spacer before its single item, in the same order.
	 */
	protected void showToolbarBusy() {
		ToolbarItem spacer_item = new ToolbarSpacer(this);
		ToolbarItem activity_item = new ToolbarActivityIndicator(this);

		mToolbar.setVisibility(View.VISIBLE);
		mToolbar.setItems(Arrays.asList(spacer_item, activity_item));
	}

	/**
	 * Used when no round is ready to play; the button just closes this screen and returns to
	 * whatever started it.
	 */
	protected void showToolbarContinue() {
		ToolbarItem spacer_item = new ToolbarSpacer(this);
		ToolbarItem button = new ToolbarButton(this, R.string.button_play_continue, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RoundScoreActivity.this.finish();
			}
		});

		mToolbar.setVisibility(View.VISIBLE);
		mToolbar.setItems(Arrays.asList(spacer_item, button));
	}

	private void showToolbarGameUpdate() {
		ToolbarItem spacer = new ToolbarSpacer(this);
		ToolbarItem reload_button = new ToolbarButton(this, R.string.button_reload,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						updateGameFromRemote();
					}
				});

		mToolbar.setVisibility(View.VISIBLE);
		mToolbar.setItems(Arrays.asList(spacer, reload_button));
	}

	/**
	 * Hides and empties the toolbar; reached when the hasPlayContinue extra is false.
	 */
	protected void showToolbarEmpty() {
		mToolbar.setVisibility(View.GONE);
		mToolbar.clearItems();
	}

	@Override
	public String getTrackableIdentifier() {
		// Fallback identifier for any round other than A, C or D, which the switch leaves
		// unchanged.
		String identifier = "ronde.?.score";

		switch (getRound()) {
			case ROUND_A:
				identifier = "ronde.a.score";
				break;
			case ROUND_C:
				identifier = "ronde.c.score";
				break;
			case ROUND_D:
				identifier = "ronde.d.score";
				break;
		}

		return identifier;
	}
}
