package nl.velbenix.nnq.fragments.game;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.Where;

import nl.obrorex.codex.adapters.OrmliteSectionCursorAdapter;
import nl.obrorex.codex.adapters.StaticButtonViewAdapter;
import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.fragments.PullToRefreshSectionListFragment;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.rest.RestResponse;
import nl.obrorex.codex.sqlite.DatabaseHelper;
import nl.obrorex.codex.sqlite.RestToSqlitePersister;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.adapters.GameCursorAdapter;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.rest.requests.game.AcceptGameRequest;
import nl.velbenix.nnq.rest.requests.game.DeclineGameRequest;
import nl.velbenix.nnq.rest.requests.game.GameListRequest;
import nl.velbenix.nnq.rest.requests.game.HideAllOldGamesRequest;
import nl.velbenix.nnq.rest.requests.game.LeaveGameRequest;
import nl.velbenix.nnq.security.LoginService;
import nl.velbenix.nnq.utils.DaoUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class GameListFragment extends PullToRefreshSectionListFragment implements GameCursorAdapter.ActionListener {

    public interface Listener {
        public void viewGame(Game game);

        public void startNewGame();
    }

    public static final String BROADCAST_RELOAD_DATA = GameListFragment.class.getName() + ".RELOAD_DATA";

    protected @Bean LoginService mLoginService;
    private Listener mListener;
    private ProgressDialog mProgressDialog;

    private DatabaseHelper mDatabaseHelper;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadData();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the progress dialog.
        mProgressDialog = new ProgressDialog(getActivity());

        // Register broadcast receiver to get notifications from other Fragments
        // that new game data is available.
        IntentFilter filter = new IntentFilter(BROADCAST_RELOAD_DATA);
        getActivity().registerReceiver(mBroadcastReceiver, filter);

        // Open the SQLite database.
        mDatabaseHelper = DatabaseHelper.getHelper(getActivity());
    }

    @Override
    public void onDestroy() {

        // Unregister broadcast receiver since we don't need it anymore.
        getActivity().unregisterReceiver(mBroadcastReceiver);

        // Release the sqlite database instance.
        DatabaseHelper.releaseHelper();

        mProgressDialog.cancel();

        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_game_list;
    }

    @Override
    protected int getSectionHeaderLayoutId() {
        return R.layout.list_item_game_header;
    }

    @Override
    protected int getSectionHeaderTextViewResourceId() {
        return R.id.textView;
    }

    @Override
    protected int getLayoutPullToRefreshLayoutId() {
        return R.id.gameListFragmentLayout;
    }

    @Override
    protected void reloadDataInternal() {

        final RestToSqlitePersister.ResultListener resultListener =
            new RestToSqlitePersister.ResultListener() {

                @Override
                public void onUpdateFailure(Class<?> clazz, CustomError error) {
                    onReloadDataFinished(false);
                    ErrorDialogs.show(getActivity(), R.string.error_game_list_update, error);
                }

                @Override
                public void onUpdateSuccess(Class<?> clazz, Object[] ids) {

                    // Cleanup all games that no longer exist on the server.
                    DaoUtils.deleteAllExceptIds(mDatabaseHelper, Game.class, ids);

                    onReloadDataFinished(true);
                }
            };

        final RestRequest request =
            new GameListRequest(getActivity(), mLoginService.getSession());

        final RestToSqlitePersister persister =
            new RestToSqlitePersister(request, mDatabaseHelper.getWritableDatabase());

        persister.addMapping("games", Game.class, resultListener);
        persister.execute();
    }

    @UiThread
    public void onReloadDataFinished(boolean success) {
        setReloadDataFinished(success);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    private void hideAllOldGames() {

        final HideAllOldGamesRequest request =
            new HideAllOldGamesRequest(getActivity(), mLoginService.getSession());
        request.setProgressDialog(R.string.progress_dialog_removing);
        request.setResultListener(new RestRequest.ResultListener() {
            @Override
            public void onRestRequestSuccess(RestResponse response) {

                // Request new game data after successfully removing all old games.
                reloadData();
            }

            @Override
            public void onRestRequestFailure(RestResponse response, CustomError error) {
                ErrorDialogs.show(getActivity(), R.string.error_removing_old_games, error);
            }
        });

        request.execute();
    }

    @Override
    protected OrmliteSectionCursorAdapter createOrmliteSectionCursorAdapter() {
        return new CustomOrmliteSectionCursorAdapter(getActivity(),
            getSectionHeaderLayoutId(), getSectionHeaderTextViewResourceId());
    }

    @Override
    protected void configureAdapter(OrmliteSectionCursorAdapter adapter) {

        try {
            // Add the new game button as the header adapter.
            final StaticButtonViewAdapter buttonAdapter =
                new StaticButtonViewAdapter(getActivity(), R.layout.view_new_game_button, R.id.button, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.startNewGame();
                        }
                    }
                });

            adapter.setHeaderSection(buttonAdapter);

            final Dao<Game, Integer> gameDao = mDatabaseHelper.getDao(Game.class);

            // All multiplayer games that are in the PRE_GAME state are invitations. These have the highest priority,
            // so add them first to the adapter.
            final PreparedQuery<Game> invitationsGameQuery = gameDao.queryBuilder()
                .where()
                .eq("state", Game.State.PRE_GAME)
                .and()
                .eq("type", Game.Type.MULTIPLAYER)
                .prepare();

            final GameCursorAdapter invitationGameAdapter = new GameCursorAdapter(getActivity(), gameDao, invitationsGameQuery, mLoginService.getUser(), this);
            adapter.addSection(getString(R.string.game_list_section_invitations), invitationGameAdapter);

            // All games that are in the PLAYING state and the substate is WAIT_FOR_BOTH is yours turn.
            // So as second section, add to following section:
            // - Every game from PLAYING state and substate WAIT_FOR_BOTH
            // - Every game from PLAYING state and substate WAIT_FOR_A and you are player_a.
            // - Every game from PLAYING state and substate WAIT_FOR_B and you are player_b.
            // - Every singleplayer game that is not FINISHED.
            final Where<Game, Integer> yourTurnQueryBuilder =
                gameDao.queryBuilder().where();

            yourTurnQueryBuilder
                .eq("state", Game.State.PLAYING).and()
                .eq("substate", Game.Substate.WAIT_FOR_BOTH);

            yourTurnQueryBuilder
                .eq("state", Game.State.PLAYING).and()
                .eq("substate", Game.Substate.WAIT_FOR_A).and()
                .eq("player_a_id", mLoginService.getUser().id);

            yourTurnQueryBuilder
                .eq("state", Game.State.PLAYING).and()
                .eq("substate", Game.Substate.WAIT_FOR_B).and()
                .eq("player_b_id", mLoginService.getUser().id);

            yourTurnQueryBuilder
                .eq("type", Game.Type.SINGLEPLAYER).and()
                .ne("state", Game.State.FINISHED);

            yourTurnQueryBuilder.or(4);

            final PreparedQuery<Game> yourTurnPreparedQuery = yourTurnQueryBuilder.prepare();
            final GameCursorAdapter yourTurnGameAdapter = new GameCursorAdapter(getActivity(), gameDao, yourTurnPreparedQuery, mLoginService.getUser(), this);
            adapter.addSection(getString(R.string.game_list_section_your_turn), yourTurnGameAdapter);

            // Add the third section with opponents turn multiplayer games. State is PLAYING and the substate is the following:
            // - WAIT_FOR_B and you are player_a
            // - WAIT_FOR_A and you are player_b
            final Where<Game, Integer> opponentTurnQueryBuilder =
                gameDao.queryBuilder().where();

            opponentTurnQueryBuilder
                .eq("state", Game.State.PLAYING).and()
                .eq("substate", Game.Substate.WAIT_FOR_B).and()
                .eq("player_a_id", mLoginService.getUser().id).and()
                .eq("type", Game.Type.MULTIPLAYER);

            opponentTurnQueryBuilder
                .eq("state", Game.State.PLAYING).and()
                .eq("substate", Game.Substate.WAIT_FOR_A).and()
                .eq("player_b_id", mLoginService.getUser().id).and()
                .eq("type", Game.Type.MULTIPLAYER);

            opponentTurnQueryBuilder.or(2);

            final PreparedQuery<Game> opponentTurnPreparedQuery = opponentTurnQueryBuilder.prepare();
            final GameCursorAdapter opponentTurnGameAdapter = new GameCursorAdapter(getActivity(), gameDao, opponentTurnPreparedQuery, mLoginService.getUser(), this);
            adapter.addSection(getString(R.string.game_list_section_opponent_turn), opponentTurnGameAdapter);


            final PreparedQuery<Game> oldGamesQuery = gameDao.queryBuilder()
                .orderBy("_id", false)
                .where()
                .eq("state", Game.State.FINISHED)
                .prepare();

            final GameCursorAdapter oldGameAdapter = new GameCursorAdapter(getActivity(), gameDao, oldGamesQuery, mLoginService.getUser(), this);
            adapter.addSection(getString(R.string.game_list_section_old_games), oldGameAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void acceptInvitation(final Game game) {
        final AcceptGameRequest request = new AcceptGameRequest(getActivity(), mLoginService.getSession(), game.id);
        mProgressDialog.setMessage(getString(R.string.progress_dialog_accept_invitation));
        mProgressDialog.show();
        request.setResultListener(new RestRequest.ResultListener() {
            @Override
            public void onRestRequestSuccess(RestResponse response) {
                mProgressDialog.cancel();

                // Broadcast a request to reload all data, since the list has
                // been changed.
                getActivity().sendBroadcast(new Intent(BROADCAST_RELOAD_DATA));
            }

            @Override
            public void onRestRequestFailure(RestResponse response, CustomError error) {
                mProgressDialog.cancel();
                ErrorDialogs.show(getActivity(), R.string.error_accept_invitation, error);
            }
        });

        request.execute();
    }

    @Override
    public void declineInvitation(final Game game) {
        final DeclineGameRequest request = new DeclineGameRequest(getActivity(), mLoginService.getSession(), game.id);
        mProgressDialog.setMessage(getString(R.string.progress_dialog_refuse_invitation));
        mProgressDialog.show();
        request.setResultListener(new RestRequest.ResultListener() {
            @Override
            public void onRestRequestSuccess(RestResponse response) {
                mProgressDialog.cancel();

                // Broadcast a request to reload all data, since the list has
                // been changed.
                getActivity().sendBroadcast(new Intent(BROADCAST_RELOAD_DATA));
            }

            @Override
            public void onRestRequestFailure(RestResponse response, CustomError error) {
                mProgressDialog.cancel();
                ErrorDialogs.show(getActivity(), R.string.error_decline_invitation, error);
            }
        });

        request.execute();
    }

    @Override
    public void leaveGame(final Game game) {
        new AlertDialog.Builder(getActivity())
            .setMessage(R.string.dialog_text_delete_game_confirmation)
            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    mProgressDialog.setMessage(getString(R.string.progress_dialog_removing));
                    mProgressDialog.show();
                    final LeaveGameRequest request = new LeaveGameRequest(getActivity(), mLoginService.getSession(), game.id);
                    request.setResultListener(new RestRequest.ResultListener() {
                        @Override
                        public void onRestRequestSuccess(RestResponse response) {
                            mProgressDialog.cancel();

                            // Broadcast a request to reload all data, since the list has
                            // been changed.
                            getActivity().sendBroadcast(new Intent(BROADCAST_RELOAD_DATA));
                        }

                        @Override
                        public void onRestRequestFailure(RestResponse response, CustomError error) {
                            mProgressDialog.cancel();
                            ErrorDialogs.show(getActivity(), R.string.error_leave_game, error);
                        }
                    });

                    request.execute();
                }
            })
            .setNegativeButton(R.string.button_no, null)
            .show();
    }

    @Override
    public void viewGame(Game game) {
        if (mListener != null) {
            mListener.viewGame(game);
        }
    }

    private final class CustomOrmliteSectionCursorAdapter extends OrmliteSectionCursorAdapter {

        public CustomOrmliteSectionCursorAdapter(Context context, int headerLayoutId, int headerTextViewId) {
            super(context, headerLayoutId, headerTextViewId);
        }

        @Override
        protected void updateSectionHeader(View view, String sectionName, int position) {
            super.updateSectionHeader(view, sectionName, position);

            // Special behavour for the old games section header.
            if (sectionName.equals(GameListFragment.this.getString(R.string.game_list_section_old_games))) {

                // Make the 'clear' button visible for this section.
                final View button = view.findViewById(R.id.clear_button);
                button.setVisibility(View.VISIBLE);

                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideAllOldGames();
                    }
                });

            } else { // All other section headers

                // Make sure the 'clear' button is hidden for this section.
                view.findViewById(R.id.clear_button).setVisibility(View.GONE);
            }
        }
    }
}
