/*
 * Base screen for one game, named by the required gameId extra. It reads the game from the local
 * database on each getGame call, works out once whether the local user is player A or B, and loads
 * game settings lazily; together these feed the score header, which is redrawn on every start. A
 * push notification naming this game starts a server request whose result is stored in the
 * database, after which updateGameViews redraws from it on both success and failure. Subclasses
 * can extend updateGameViews and showBackButton.
 */
package nl.velbenix.nnq.activities.game;

import android.os.Bundle;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.sqlite.RestToSqlitePersister;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.pushnotifications.PushNotificationIntent;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.LoginActivity;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.models.User;
import nl.velbenix.nnq.rest.requests.game.GameStateRequest;
import nl.velbenix.nnq.utils.GameSettingsService;
import nl.velbenix.nnq.views.GameScoreHeaderView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity
public class GameActivity extends LoginActivity {
	private static final Logger sLogger = LoggerFactory.getLogger(GameActivity.class);

	@Extra
	public Integer gameId;

	/**
	 * Cached result of cachePlayerType; null until first requested, then kept for the life of the
	 * activity.
	 */
	private PlayerType mPlayerType;

	/**
	 * Loaded on the first getGameSettings call and reused afterwards.
	 */
	private GameSettings mGameSettings;

	@Bean
	protected GameSettingsService mGameSettingsService;

	@ViewById(R.id.game_score_header)
	protected GameScoreHeaderView mScoreHeaderView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		sLogger.info(this.getClass().getSimpleName() + " created");

		super.onCreate(savedInstanceState);
		// A missing id stops the activity at once with a logged RuntimeException, because getGame,
		// the push handler and the server request all depend on it.
		if (gameId == null) {
			throwRuntimeError("'gameId' extra must be specified when starting " + this.getClass().getName());
		}
		getSupportActionBar().hide();
	}

	@Override
	public void onStart() {
		super.onStart();
		sLogger.info(this.getClass().getSimpleName() + " started");

		// Runs on every start, so returning to this activity redraws the header from the current
		// database row.
		updateScoreHeader();
	}

	@AfterViews
	protected void updateBackButton() {
		// after populating the views via annotations, override this method if you need to do more
		if (showBackButton()) {
			mScoreHeaderView.enableBackButton(this);
		}
	}

	protected boolean showBackButton() {
		return true;
	}

	public Game getGame() {
		try {
			Dao<Game, Integer> game_dao = getDatabaseHelper().getDao(Game.class);
			// Queries by id on every call with no caching, so callers see the latest stored state,
			// for example after updateGameFromRemote has saved new data. A missing row or an SQL
			// error becomes an unchecked RuntimeException instead of a null return.
			Game game = game_dao.queryBuilder().where().idEq(this.gameId).queryForFirst();
			if (game != null) {
				return game;
			} else {
				throw new RuntimeException(String.format("game %d could not be found for ", this.gameId) + this.getClass().getName());
			}
		} catch (SQLException e) {
			e.printStackTrace();
			throw new RuntimeException(String.format("game %d could not be opened for ", this.gameId) + this.getClass().getName());
		}
	}

	public GameScoreHeaderView getGameScoreHeaderView() {
		return mScoreHeaderView;
	}

	protected void throwRuntimeError(String message) {
		sLogger.error(message);
		throw new RuntimeException(message);
	}

	protected final void updateScoreHeader() {
		if (mScoreHeaderView == null) {
			throwRuntimeError("no GameScoreHeaderView found with game_score_header as ID in " + this.getClass().getName());
		}

		// Settings, game and player type are all resolved here, and a failure in any of them
		// throws from this call.
		mScoreHeaderView.setGame(getGameSettings(), getGame(), getPlayerType());
	}

	public PlayerType getPlayerType() {
		if (mPlayerType == null) {
			cachePlayerType();
		}
		return mPlayerType;
	}

	@Override
	public void finish() {
		// don't do any logic when finishing generic game activities

		super.finish();
	}

	@Override
	protected void onReceivedPushNotification(PushNotificationIntent intent) {
		super.onReceivedPushNotification(intent);

		// check if the Intent relates to the current game; if so, retrieve latest data from server
		String type = intent.getPushNotificationStringExtra("type");
		if ("game".equals(type)) {
			String game_id_string = intent.getPushNotificationStringExtra("id");
			// The notification id is a string, so the local Integer is turned into text for the
			// comparison; notifications for other games are ignored.
			if (this.gameId.toString().equals(game_id_string)) {
				updateGameFromRemote();
			}
		}
	}

	protected void updateGameFromRemote() {
		GameStateRequest request = new GameStateRequest(this, getLoginService().getSession(), gameId);
		RestToSqlitePersister persister = new RestToSqlitePersister(request, getDatabaseHelper().getWritableDatabase());
		// The response is mapped onto Game rows, and both listener outcomes end in
		// updateGameViews, so the header is redrawn from whatever the database holds, after an
		// error dialog on failure.
		persister.addMapping("", Game.class, new RestToSqlitePersister.ResultListener() {
			@Override
			public void onUpdateFailure(Class<?> type, CustomError customError) {
				onGameUpdateFailed(customError);
			}

			@Override
			public void onUpdateSuccess(Class<?> type, Object[] objects) {
				onGameUpdateSuccess();
			}
		});
		persister.execute();
	}

	protected void updateGameViews() {
		updateScoreHeader();
	}

	protected void onGameUpdateSuccess() {
		updateGameViews();
	}

	protected void onGameUpdateFailed(CustomError customError) {
		ErrorDialogs.show(this, R.string.error_updating_game_state, customError);
		updateGameViews();
	}

	private void cachePlayerType() {
		Game game = getGame();
		// Single-player info decides the mode. Otherwise the logged-in user's id is compared with
		// player A first, then with player B, and any missing piece or mismatch throws instead of
		// guessing. For example, user id 7 with player_a id 3 and player_b id 7 gives
		// PlayerType.B.
		if (game.sp_game_info != null) {
			// this is a game against Single Player; the local user is always player A
			mPlayerType = PlayerType.A;
		} else {
			// this is a two player game
			if (mLoginService == null) {
				throw new RuntimeException("PlayerType could not be determined: login service is not available");
			}
			User user = mLoginService.getUser();
			if (user == null) {
				throw new RuntimeException("PlayerType could not be determined: no local user found");
			}

			int local_player_id = user.id;
			if (game.player_a == null) {
				throw new RuntimeException("PlayerType could not be determined: player A is not defined");
			} else if (game.player_a.id == local_player_id) {
				mPlayerType = PlayerType.A;
			} else if (game.player_b == null) {
				throw new RuntimeException("PlayerType could not be determined: player A in game doesn't match local player and there is no player B defined in the game");
			} else if (game.player_b.id == local_player_id) {
				mPlayerType = PlayerType.B;
			} else {
				throw new RuntimeException("PlayerType could not be determined: local player did not match with game player A or B");
			}
		}
	}

	public GameSettings getGameSettings() {
		if (mGameSettings == null) {
			mGameSettings = mGameSettingsService.load(getDatabaseHelper());
		}
		return mGameSettings;
	}
}
