/*
 * Offers two ways to start a game: choosing a friend from the friend list, or asking the server
 * for a random opponent. Either path that succeeds closes this screen with RESULT_OK so the caller
 * can refresh. The random path first stores the created game locally.
 */
package nl.velbenix.nnq.activities.game;

import android.content.Intent;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.sqlite.RestToSqlitePersister;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.velbenix.nnq.ActivityResult;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.LoginActivity;
import nl.velbenix.nnq.activities.friend.FriendListActivity_;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.rest.requests.game.CreateGameRequest;
import nl.velbenix.nnq.utils.ComscoreTracker;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_game_creation)
public class GameCreationActivity extends LoginActivity {
	@Click(R.id.button_create_game_friend)
	protected void onPlayWithFriend() {
		// Records a tracking event for this choice before moving to the friend list.
		ComscoreTracker.shared().track("nieuwspel.vrienden");
		
		FriendListActivity_
				.intent(this)
				.startForResult(ActivityResult.CREATE_GAME.ordinal());
	}

	@Click(R.id.button_create_game_friend_random)
	protected void onPlayWithRandom() {
		CreateGameRequest request = new CreateGameRequest(this, getLoginService().getSession());
		RestToSqlitePersister persister = new RestToSqlitePersister(request, getDatabaseHelper().getWritableDatabase());

		// The progress dialog is shown before execution and hidden in both listener callbacks, so
		// every outcome dismisses it.
		showProgressDialog(R.string.progress_dialog_new_game);
		persister.addMapping("", Game.class, new RestToSqlitePersister.ResultListener() {
			@Override
			public void onUpdateSuccess(Class<?> objectType, Object[] objects) {
				hideProgressDialog();

				// game was created; close and report success to the caller
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void onUpdateFailure(Class<?> objectType, CustomError error) {
				hideProgressDialog();
				ErrorDialogs.show(GameCreationActivity.this, R.string.error_create_game_failed, error);
			}
		});
		persister.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful friend-list result is passed on; a cancelled one leaves this screen
		// open so the user can choose again.
		if (requestCode == ActivityResult.CREATE_GAME.ordinal() && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public String getTrackableIdentifier() {
		return "nieuwspel";
	}
}
