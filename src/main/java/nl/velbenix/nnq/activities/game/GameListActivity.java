/*
 * Home screen that lists games and has menu entries for leaderboards, settings and logout.
 * Starting or opening a game launches another activity for a result, and when it returns the list
 * fragment is told the database changed. On creation it refreshes game settings from the server
 * and records an app launch for a rating prompt. Push notifications about a game already under way
 * open its score screen, other notifications show their message, and the list reloads in every
 * case.
 */
package nl.velbenix.nnq.activities.game;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.j256.ormlite.dao.Dao;
import com.mariosangiorgio.ratemyapp.RateMyApp;
import com.mariosangiorgio.ratemyapp.RateMyAppBuilder;

import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.obrorex.pushnotifications.PushNotificationIntent;
import nl.velbenix.nnq.ActivityResult;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.LoginActivity;
import nl.velbenix.nnq.activities.utils.HighscoreSelectionActivity_;
import nl.velbenix.nnq.activities.utils.SettingsActivity_;
import nl.velbenix.nnq.fragments.game.GameListFragment;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.utils.GameSettingsService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.OptionsMenu;

@OptionsMenu(R.menu.main)
@EActivity(R.layout.activity_game_list)
public class GameListActivity extends LoginActivity implements GameListFragment.Listener {
	@FragmentById(R.id.fragment_game_list)
	protected GameListFragment mGameListFragment;

	@Bean
	protected GameSettingsService mGameSettingsService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		mGameSettingsService.updateFromRemote(this, getLoginService().getSession(), getDatabaseHelper());

		// ask for app review on Google Play after some time
		RateMyAppBuilder builder = new RateMyAppBuilder();
		// appLaunched records this start with the library, which uses the two-day setting to
		// decide when to show the prompt.
		builder.setDaysBeforeAlert(2);
		RateMyApp rate_app = builder.build(this);
		rate_app.appLaunched();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A created game refreshes the list only on RESULT_OK, while returning from an opened game
		// refreshes it whatever the result code, since the game may have changed while it was
		// being viewed.
		if (resultCode == RESULT_OK && requestCode == ActivityResult.CREATE_GAME.ordinal()) {
			// refresh the list when a new game has been created
			mGameListFragment.notifyDatabaseChanged();
		} else if (requestCode == ActivityResult.OPEN_GAME.ordinal()) {
			mGameListFragment.notifyDatabaseChanged();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// handled starts as true so the three app items report that they were consumed; any other
		// id is left to the superclass.
		switch (item.getItemId()) {
			case R.id.action_leaderboard: {
				HighscoreSelectionActivity_.intent(this).start();
				break;
			}

			case R.id.action_settings: {
				SettingsActivity_.intent(this).startForResult(ActivityResult.CREATE_GAME.ordinal());
				break;
			}

			case R.id.action_logout: {
				logout();
				break;
			}

			default: {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onReceivedPushNotification(PushNotificationIntent intent) {
		super.onReceivedPushNotification(intent);

		// check if the Intent relates to a game
		String type = intent.getPushNotificationStringExtra("type");
		if ("game".equals(type)) {
			String game_id_string = intent.getPushNotificationStringExtra("id");
			if (game_id_string != null) {
				try {
					// A non-numeric id throws NumberFormatException and database failures also
					// throw; the catch below only logs both, so the list still reloads.
					int game_id = Integer.valueOf(game_id_string);

					Dao<Game, Integer> game_dao = getDatabaseHelper().getDao(Game.class);
					Game game = game_dao.queryBuilder().where().idEq(game_id).queryForFirst();
					// A game still in PRE_GAME, or not yet stored locally, does not open the score
					// screen; only the reload below reflects it.
					if (game != null && !Game.State.PRE_GAME.equals(game.state)) { // pre-game: assume invite for new game
						// start score activity; the list fragment is updated when the score activity is closed again
						GameScoreActivity_
								.intent(this)
								.gameId(game_id)
								.startForResult(ActivityResult.OPEN_GAME.ordinal());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// in all other cases, display message dialog, if there is a message
			if (intent.getPushNotificationMessage() != null) {
				Dialogs.show(this, intent.getPushNotificationMessage());
			}
		}

		mGameListFragment.reloadData();
	}

	@AfterViews
	public void initialize() {
		// Registers this activity for the fragment's startNewGame and viewGame callbacks once the
		// fragment has been injected.
		mGameListFragment.setListener(this);
	}

	@Override
	public void startNewGame() {
		GameCreationActivity_
				.intent(this)
				.startForResult(ActivityResult.CREATE_GAME.ordinal());
	}

	@Override
	public void viewGame(Game game) {
		GameScoreActivity_
				.intent(this)
				.gameId(game.id)
				.startForResult(ActivityResult.OPEN_GAME.ordinal());
	}

	@Override
	public String getTrackableIdentifier() {
		return "spellijst";
	}
}
