/*
 * Shows the overall score screen of one game: three score rows for rounds A, C and D, a status
 * line for finished games, and a toolbar whose buttons follow the game's state. On creation it
 * either starts an unstarted singleplayer game on the server or fetches the game again, and the
 * fetch's success and failure hooks then rebuild the toolbar. Rounds are played in other
 * activities; once one was opened from here, onResume redraws views and toolbar on return. Every
 * getGame call also records the last seen state, so a multiplayer game turning finished with a
 * local win plays a sound once.
 */
package nl.velbenix.nnq.activities.game;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.obrorex.codex.activities.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.fragments.WebViewFragment;
import nl.obrorex.codex.sqlite.RestToSqlitePersister;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.obrorex.codex.views.dialogs.SocialMediaDialogs;
import nl.obrorex.codex.views.toolbar.Toolbar;
import nl.obrorex.codex.views.toolbar.ToolbarItem;
import nl.obrorex.codex.views.toolbar.items.ToolbarActivityIndicator;
import nl.obrorex.codex.views.toolbar.items.ToolbarButton;
import nl.obrorex.codex.views.toolbar.items.ToolbarLabel;
import nl.obrorex.codex.views.toolbar.items.ToolbarSpacer;
import nl.velbenix.nnq.Preferences_;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.game.round.RoundExplanationActivity_;
import nl.velbenix.nnq.activities.game.round.RoundScoreActivity_;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.models.RoundAction;
import nl.velbenix.nnq.models.User;
import nl.velbenix.nnq.rest.requests.game.CreateGameRequest;
import nl.velbenix.nnq.rest.requests.game.StartSingleplayerGameRequest;
import nl.velbenix.nnq.utils.ComscoreTracker;
import nl.velbenix.nnq.utils.GameStateUtils;
import nl.velbenix.nnq.utils.RoundUtils;
import nl.velbenix.nnq.views.RoundScoreRowView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Implements the RoundUtils submit listener so round submissions started here report back to this
 * activity, and the score row listener; showRoundExplanation and showRoundScore below open the
 * round activities.
 */
@EActivity(R.layout.activity_game_global_score)
public class GameScoreActivity extends GameActivity implements RoundUtils.SubmitListener, RoundScoreRowView.Listener {
    @ViewById(R.id.round_a_score)
    protected RoundScoreRowView mRoundScoreA;
    @ViewById(R.id.round_c_score)
    protected RoundScoreRowView mRoundScoreC;
    @ViewById(R.id.round_d_score)
    protected RoundScoreRowView mRoundScoreD;
    @ViewById(R.id.toolbar)
    protected Toolbar mToolbar;
    @ViewById(R.id.status)
    protected TextView mStatusTextView;

    @Pref
    protected Preferences_ mPreferences;

    /**
     * State seen by the previous getGame call; null until the first call, so a game that is
     * already finished when first read plays no sound.
     */
    private Game.State mLastGameState = null;

    /**
     * Last round opened through showRoundExplanation; stays NONE until a play button is used. It
     * is never reset, so after the first round opened every later resume refreshes.
     */
    private Game.Round mLastRoundOpenedToPlay = Game.Round.NONE;

    @AfterViews
    protected final void onAfterViews() {
        final Game game = getGame();

        updateGameViews();
        // Only a singleplayer game that is still PRE_GAME with substate SINGLEPLAYER_UNSTARTED is
        // started on the server; every other game is fetched again. updateGameViews runs first so
        // the rows show the stored data meanwhile.
        if (Game.Type.SINGLEPLAYER.equals(game.type) && Game.State.PRE_GAME.equals(game.state) && Game.Substate.SINGLEPLAYER_UNSTARTED.equals(game.substate)) {
            startSingleplayer();
        } else {
            updateGameFromRemote();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A round activity opened from here may have changed the stored game, so views and toolbar
        // are rebuilt from it; the resume right after creation is skipped because no round was
        // opened yet.
        if (!Game.Round.NONE.equals(mLastRoundOpenedToPlay)) {
            updateGameViews();
            updateToolbar();

            // This activity could be responsible for the current result
            setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onRoundSubmitSuccess() {
        // A submitted round changes the game on the server, so it is fetched again; the toolbar is
        // rebuilt later in onGameUpdateSuccess.
        updateGameFromRemote();
        // We are responsible for the current result code.
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void onRoundSubmitFailed(CustomError error) {
        // The toolbar keeps its submit button, so the user can try again.
        ErrorDialogs.show(this, R.string.error_submitting_game, error);
    }

    @Override
    protected void updateGameViews() {
        super.updateGameViews();

        Game game = getGame();
        // Settings are loaded from the database on every redraw and handed to each row with the
        // local player's side.
        GameSettings game_settings = mGameSettingsService.load(getDatabaseHelper());
        PlayerType player_type = getPlayerType();

        mRoundScoreA.setGame(game_settings, game, Game.Round.ROUND_A, player_type, this);
        mRoundScoreC.setGame(game_settings, game, Game.Round.ROUND_C, player_type, this);
        mRoundScoreD.setGame(game_settings, game, Game.Round.ROUND_D, player_type, this);

        // Cancelling or timing out by one player counts as a win for the other. Example: substate
        // TIMED_OUT_B gives a_won true and b_won false, so player A sees the win text and player B
        // the loss text.
        if (Game.Type.MULTIPLAYER.equals(game.type) && Game.State.FINISHED.equals(game.state)) {
            boolean a_won = Game.Substate.WON_A.equals(game.substate) || Game.Substate.CANCELLED_B.equals(game.substate) || Game.Substate.TIMED_OUT_B.equals(game.substate);
            boolean b_won = Game.Substate.WON_B.equals(game.substate) || Game.Substate.CANCELLED_A.equals(game.substate) || Game.Substate.TIMED_OUT_A.equals(game.substate);

            if (a_won || b_won) {
                // We are player A, and player A won, or, we are player B, and player B won
                boolean local_won = ((PlayerType.A.equals(player_type) && a_won) || (PlayerType.B.equals(player_type) && b_won));

                if (local_won) {
                    mStatusTextView.setText(R.string.game_score_win_text);
                    mStatusTextView.setVisibility(View.VISIBLE);
                } else {
                    mStatusTextView.setText(R.string.game_score_loss_text);
                    mStatusTextView.setVisibility(View.VISIBLE);
                }
            } else if (Game.Substate.PLAYER_REFUSED.equals(game.substate)) {
                mStatusTextView.setText(R.string.game_score_player_refused);
                mStatusTextView.setVisibility(View.VISIBLE);
            }
        } else if (Game.Type.SINGLEPLAYER.equals(game.type) && Game.State.FINISHED.equals(game.state)) {
            mStatusTextView.setText(R.string.game_score_singleplayer);
            mStatusTextView.setVisibility(View.VISIBLE);
        } else {
            mStatusTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Finished games get the share toolbar; playing games get a play or submit button only when
     * GameStateUtils finds a round for this player, otherwise a waiting label; any other state
     * hides the toolbar.
     */
    public void updateToolbar() {
        Game game = getGame();

        if (Game.State.FINISHED.equals(game.state)) {
            showToolbarGameFinished();
        } else if (Game.State.PLAYING.equals(game.state)) {
            // Get the next round to play or submit
            if (!GameStateUtils.getRoundToPlayOrSubmit(game, getPlayerType()).equals(Game.Round.NONE)) {
                showToolbarGamePlaying();
            } else {
                showToolbarGameWaitingForOpponent();
            }
        } else {
            showToolbarEmpty();
        }
    }

    private void startSingleplayer() {
        // The spinner stays until one of the listener callbacks below replaces it.
        showToolbarBusy();

        final Game game = getGame();
        // The request names the singleplayer info id of the stored game, not the local game id.
        StartSingleplayerGameRequest request = new StartSingleplayerGameRequest(this, getLoginService().getSession(), game.sp_game_info.id);
        RestToSqlitePersister persister = new RestToSqlitePersister(request, getDatabaseHelper().getWritableDatabase());
        showProgressDialog(R.string.progress_dialog_starting_singleplayer_game);
        persister.addMapping("", Game.class, new RestToSqlitePersister.ResultListener() {
            @Override
            public void onUpdateSuccess(Class<?> outputClass, Object[] result) {
                hideProgressDialog();
                // The first result element is taken as the id of the started game and set before
                // the redraw below.
                gameId = ((Number) result[0]).intValue();
                setResult(Activity.RESULT_OK);
                updateGameViews();
                
                // The unstarted game captured before the request is deleted from the database; a
                // failed delete is only printed and the screen carries on.
                try {
                    Dao<Game, Integer> game_dao = getDatabaseHelper().getDao(Game.class);
                    game_dao.delete(game);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                
                showToolbarGamePlaying();
            }

            @Override
            public void onUpdateFailure(Class<?> outputClass, CustomError error) {
                hideProgressDialog();
                showToolbarEmpty();
                // Cancelling the dialog and pressing OK both close the activity, since no started
                // game exists to show.
                ErrorDialogs.createDialog(GameScoreActivity.this, R.string.error_start_singleplayer_game, error).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                }).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).show();
            }
        });
        persister.execute();
    }

    private void submitRound(Game.Round round) {
        // Submit!
        Game game = getGame();
        // The side is found by comparing the logged-in user's id with player A's id; any other
        // user is treated as player B.
        PlayerType player_type;

        if (getLoginService().getUser().id == game.player_a.id)
            player_type = PlayerType.A;
        else
            player_type = PlayerType.B;

        // A round other than A, C or D submits nothing. Each submit reports through
        // onRoundSubmitSuccess or onRoundSubmitFailed.
        if (Game.Round.ROUND_A.equals(round)) {
            RoundUtils.submitRoundA(this, this.getDatabaseHelper().getWritableDatabase(), game, player_type, mLoginService.getSession(), this);
        } else if (Game.Round.ROUND_C.equals(round)) {
            RoundUtils.submitRoundC(this, this.getDatabaseHelper().getWritableDatabase(), game, player_type, mLoginService.getSession(), this);
        } else if (Game.Round.ROUND_D.equals(round)) {
            RoundUtils.submitRoundD(this, this.getDatabaseHelper().getWritableDatabase(), game, player_type, mLoginService.getSession(), this);
        }
    }

    @Override
    protected void updateGameFromRemote() {
        // The superclass starts the fetch; the spinner stays until onGameUpdateSuccess or
        // onGameUpdateFailed replaces it.
        super.updateGameFromRemote();
        showToolbarBusy();
    }

    @Override
    protected void onGameUpdateSuccess() {
        super.onGameUpdateSuccess();
        updateToolbar();
    }

    @Override
    protected void onGameUpdateFailed(CustomError error) {
        super.onGameUpdateFailed(error);
        // A failed fetch leaves a reload button that runs the fetch again.
        showToolbarGameUpdate();
    }

    @Override
    public Game getGame() {
        // intercept the game, so we can play a sound effect
        // if the game was finished and the substate reports that the
        // current player has won.

        // When the variable mLastGameState is null, we're called the first
        // time and no sound is played.

        Game game = super.getGame();

        // Only multiplayer games play the sound, and only when the state changed from something
        // else to FINISHED between two calls. Many methods call getGame, so the sound plays at
        // whichever call first sees the change.
        if (Game.Type.MULTIPLAYER.equals(game.type)) {
            if (mLastGameState != null && Game.State.FINISHED.equals(game.state) && !Game.State.FINISHED.equals(mLastGameState)) {
                boolean a_won = (Game.Substate.WON_A.equals(game.substate) || Game.Substate.CANCELLED_B.equals(game.substate) || Game.Substate.TIMED_OUT_B.equals(game.substate));
                boolean b_won = (Game.Substate.WON_B.equals(game.substate) || Game.Substate.CANCELLED_A.equals(game.substate) || Game.Substate.TIMED_OUT_A.equals(game.substate));

                // Same winner rules as updateGameViews: the opponent cancelling or timing out
                // counts as a local win.
                if (PlayerType.A.equals(getPlayerType()) ? a_won : b_won) {
                    MediaPlayer media_player = MediaPlayer.create(this, R.raw.vraag_gewonnen);
                    // The stored sound effects volume is applied to both channels.
                    float volume = mPreferences.soundEffectsVolume().get();
                    media_player.setVolume(volume, volume);
                    media_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // The player is released when playback ends, since no field keeps a
                            // reference to it.
                            mp.release();
                        }
                    });
                    media_player.start();
                }
            }
        }

        // Updated on every call, won or not, so the next call compares against this state.
        mLastGameState = game.state;

        return game;
    }

    /**
     * The toolbar is made visible again because showToolbarEmpty may have hidden it.
     */
    protected void showToolbarBusy() {
        ToolbarItem spacer_item = new ToolbarSpacer(this);
        ToolbarItem activity_item = new ToolbarActivityIndicator(this);
        mToolbar.setItems(Arrays.asList(spacer_item, activity_item));
        mToolbar.setVisibility(View.VISIBLE);
    }

    protected void showToolbarEmpty() {
        mToolbar.setVisibility(View.GONE);
        mToolbar.clearItems();
    }

    protected void showToolbarGameWaitingForOpponent() {
        ToolbarSpacer spacer = new ToolbarSpacer(this);
        ToolbarLabel label = new ToolbarLabel(this, R.string.game_waiting_for_opponent);

        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setItems(spacer, label);
    }

    /**
     * Here the side comes from Game.getPlayerType for the logged-in user. round_action.first names
     * the round and second says whether it still has to be played or only submitted; round NONE or
     * any other action empties the toolbar.
     */
    private void showToolbarGamePlaying() {
        final Game game = getGame();
        User user = getLoginService().getUser();
        final PlayerType player_type = game.getPlayerType(user);
        final Pair<Game.Round, RoundAction> round_action = GameStateUtils.getAction(game, player_type);

        if (Game.Round.NONE.equals(round_action.first)) {
            showToolbarEmpty();
        } else {
            switch (round_action.second) {
                case PLAY:
                    ToolbarItem spacer = new ToolbarSpacer(this);
                    ToolbarItem play_button = new ToolbarButton(this, R.string.button_play, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the round explanation and records the round, so onResume
                            // refreshes on return.
                            showRoundExplanation(game, round_action.first);
                        }
                    });
                    mToolbar.setItems(Arrays.asList(spacer, play_button));
                    break;
                case SUBMIT:
                    ToolbarItem spacer2 = new ToolbarSpacer(this);
                    ToolbarItem submit_button = new ToolbarButton(this, R.string.button_submit, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Submits the round found when the toolbar was built, even if the game
                            // changed since.
                            submitRound(round_action.first);
                        }
                    });
                    mToolbar.setItems(Arrays.asList(spacer2, submit_button));
                    break;
                default:
                    showToolbarEmpty();
                    break;
            }
        }
    }

    private void showToolbarGameUpdate() {
        ToolbarItem spacer = new ToolbarSpacer(this);
        ToolbarItem reload_button = new ToolbarButton(this, R.string.button_reload, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateGameFromRemote();
            }
        });
        mToolbar.setItems(Arrays.asList(spacer, reload_button));
        mToolbar.setVisibility(View.VISIBLE);
    }

    private void showToolbarGameFinished() {
        final Game game = getGame();

        // A refused game gets no toolbar at all, in line with its refused status text.
        if (Game.Substate.PLAYER_REFUSED.equals(game.substate)) {
            mToolbar.setVisibility(View.GONE);
        } else {
            List<ToolbarItem> items = new ArrayList<ToolbarItem>();
            ToolbarItem share_item = new ToolbarButton(this, getString(R.string.button_share), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The score is read when the button is pressed, from the game captured when
                    // the toolbar was built, and formatted into the share message.
                    int score = game.getScore(getPlayerType());

                    String title = getString(R.string.share_title);
                    String message = String.format(getString(R.string.share_message_format), score);

                    SocialMediaDialogs.show(GameScoreActivity.this, title, message);
                }
            });
            items.add(share_item);
            items.add(new ToolbarSpacer(this));

            if (Game.Type.MULTIPLAYER.equals(game.type)) {
                ToolbarItem rematch_button = new ToolbarButton(this, getString(R.string.button_rematch), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The rematch goes to the other side: player A rematches player B's id,
                        // player B rematches player A's id.
                        int opponent_id = PlayerType.A.equals(getPlayerType()) ? game.player_b.id : game.player_a.id;
                        CreateGameRequest request = new CreateGameRequest(GameScoreActivity.this, getLoginService().getSession(), opponent_id);

                        showProgressDialog(R.string.progress_dialog_creating_game);

                        RestToSqlitePersister persister = new RestToSqlitePersister(request, getDatabaseHelper().getWritableDatabase());
                        persister.addMapping("", Game.class, new RestToSqlitePersister.ResultListener() {
                            @Override
                            public void onUpdateSuccess(Class<?> outputClass, Object[] result) {
                                hideProgressDialog();
                                // The new game is stored by the persister; this screen then closes
                                // with RESULT_OK.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            @Override
                            public void onUpdateFailure(Class<?> outputClass, CustomError error) {
                                hideProgressDialog();
                                ErrorDialogs.show(GameScoreActivity.this, R.string.error_create_game_failed, error);
                            }
                        }).execute();
                    }
                });
                items.add(rematch_button);
            } else if (Game.Type.SINGLEPLAYER.equals(game.type)) {
                ToolbarItem highscore_button = new ToolbarButton(this, getString(R.string.button_highscore), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GameSettings game_settings = mGameSettingsService.load(getDatabaseHelper());
                        Intent intent = SingleFragmentActionBarActivity_.intent(GameScoreActivity.this)
                                .fragmentClass(WebViewFragment.class.getName())
                                .title(getString(R.string.title_highscore))
                                .get();
                        // The highscore URL comes from the stored settings and reaches the web
                        // view fragment as an intent extra; the tracking event is sent before the
                        // activity starts.
                        intent.putExtra(WebViewFragment.Arguments.sUrl, game_settings.link_sp_highscore_current);
                        ComscoreTracker.shared().track("highscore.singleplayer");
                        startActivity(intent);
                    }
                });
                items.add(highscore_button);
            }

            mToolbar.setItems(items);
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showRoundExplanation(Game game, Game.Round round) {
        RoundExplanationActivity_.intent(this).gameId(game.id).round(round).start();
        // Set after starting the activity; onResume uses it to decide whether to redraw.
        mLastRoundOpenedToPlay = round;
    }

    @Override
    public void showRoundScore(Game game, Game.Round round) {
        // Unlike showRoundExplanation, this does not set mLastRoundOpenedToPlay, so returning from
        // a score view alone does not trigger the refresh in onResume.
        RoundScoreActivity_.intent(this).gameId(game.id).round(round).hasPlayContinue(false).start();
    }

    @Override
    public String getTrackableIdentifier() {
        // Fixed identifier this screen reports for tracking.
        return "speloverzicht";
    }

    @Override
    public int getFragmentContainerResourceId() {
        // Container that fragments of this activity are placed into.
        return R.id.fragment_container;
    }
}
