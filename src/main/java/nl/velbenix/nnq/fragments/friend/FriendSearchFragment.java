package nl.velbenix.nnq.fragments.friend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.rest.RestResponse;
import nl.obrorex.codex.sqlite.DatabaseHelper;
import nl.obrorex.codex.sqlite.RestToSqlitePersister;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.adapters.UserCursorAdapter;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.User;
import nl.velbenix.nnq.rest.requests.friend.AddFriendRequest;
import nl.velbenix.nnq.rest.requests.friend.RemoveFriendRequest;
import nl.velbenix.nnq.rest.requests.game.CreateGameRequest;
import nl.velbenix.nnq.rest.requests.user.SearchUserRequest;
import nl.velbenix.nnq.security.LoginService;
import nl.velbenix.nnq.utils.DaoUtils;
import nl.velbenix.nnq.views.CustomSearchView;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EFragment
public class FriendSearchFragment extends ListFragment implements UserCursorAdapter.Listener, CustomSearchView.Listener {

    private static final Logger sLogger = LoggerFactory.getLogger(FriendSearchFragment.class);

    @Bean
    protected LoginService mLoginService;

    @ViewById(R.id.list_empty)
    protected View mNoResultsView;

    protected CustomSearchView mSearchView;

    private DatabaseHelper mDatabaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Open the sqlite database.
        mDatabaseHelper = DatabaseHelper.getHelper(getActivity());
    }

    @Override
    public void onDestroy() {

        // Release the sqlite database instance.
        DatabaseHelper.releaseHelper();

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_search, container, false);

        mSearchView = (CustomSearchView) view.findViewById(R.id.searchView);
        mSearchView.setListener(this);

        return view;
    }

    /* Search */
    @Override
    public void onSearchQuery(String query) {

        // Do the search on the server.
        final SearchUserRequest request = new SearchUserRequest(getActivity(), mLoginService.getSession(), query);
        request.setProgressDialog(R.string.progress_dialog_searching);

        // The sqlite persister will send the search request and update the sqlite database.
        final RestToSqlitePersister persister = new RestToSqlitePersister(request, mDatabaseHelper.getWritableDatabase());

        // Do not show any search results when we are performing the search.
        DaoUtils.updateFieldOnAll(mDatabaseHelper, User.class, "isSearchResult", false);
        mNoResultsView.setVisibility(View.GONE);

        // The result is mapped to sqlite automatically since the REST response contains JSON with a "users" property.
        persister.addMapping("users", User.class, new RestToSqlitePersister.ResultListener() {
            @Override
            public void onUpdateFailure(Class<?> clazz, CustomError error) {
                ErrorDialogs.show(getActivity(), R.string.error_search_failed, error);
            }

            @Override
            public void onUpdateSuccess(Class<?> clazz, Object[] ids) {

                // Show no results message view if needed.
                if (ids.length == 0) {
                    mNoResultsView.setVisibility(View.VISIBLE);
                }

                sLogger.debug(String.format("found %d users as search result", ids.length));

                // Mark all found users as a search result.
                markUsersAsSearchResult(ids);
            }
        });

        persister.execute();
    }

    private void markUsersAsSearchResult(Object[] ids) {

        // Update the search result field of all found users.
        DaoUtils.updateFieldForIds(mDatabaseHelper, User.class, ids, "_id",
            "isSearchResult", true);

        // Update the list with the new search results.
        updateList();
    }

    /* User adapter callbacks */
    @Override
    public void addFriend(final User user) {

        final AddFriendRequest request = new AddFriendRequest(getActivity(), mLoginService.getSession(), user.id);
        request.setProgressDialog(R.string.progress_dialog_adding_friend);
        request.setResultListener(new RestRequest.ResultListener() {

            @Override
            public void onRestRequestSuccess(RestResponse response) {

                // Show success toast.
                String name = getString(R.string.friend_added, user.nickname);
                Toast.makeText(getActivity(), name, Toast.LENGTH_SHORT).show();

                // Update type in db.

                try {
                    // First update the user in the local database.
                    user.type = User.Type.NNQ_FRIEND;

                    Dao<User, Integer> userDao = mDatabaseHelper.getDao(User.class);
                    userDao.update(user);

                    // Refresh the list.
                    updateList();

                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRestRequestFailure(RestResponse response, CustomError error) {
                ErrorDialogs.show(getActivity(), R.string.error_add_friend, error);
            }
        });

        request.execute();
    }

    @Override
    public void playGame(final User user) {

        final CreateGameRequest createGameRequest =
            new CreateGameRequest(getActivity(), mLoginService.getSession(), user.id);

        final ProgressDialog progress_dialog = new ProgressDialog(getActivity());
        // Formatted as the other screens show it, e.g. "Nieuw spel starten..."
        String message = getString(R.string.progress_dialog_new_game);
        progress_dialog.setMessage(message.substring(0, 1).toUpperCase() + message.substring(1) + "...");

        final RestToSqlitePersister persister =
            new RestToSqlitePersister(createGameRequest, mDatabaseHelper.getWritableDatabase());

        persister.addMapping("", Game.class, new RestToSqlitePersister.ResultListener() {
            @Override
            public void onUpdateSuccess(Class<?> clazz, Object[] ids) {
                progress_dialog.cancel();

                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }

            @Override
            public void onUpdateFailure(Class<?> clazz, CustomError error) {
                progress_dialog.cancel();
                ErrorDialogs.show(getActivity(), R.string.error_create_game_failed, error);
            }
        });

        progress_dialog.show();
        persister.execute();
    }

    @Override
    public void removeFriend(final User user) {

        final RemoveFriendRequest request =
            new RemoveFriendRequest(getActivity(), mLoginService.getSession(), user.id);
        request.setProgressDialog(R.string.progress_dialog_removing_friend);
        request.setResultListener(new RestRequest.ResultListener() {
            @Override
            public void onRestRequestSuccess(RestResponse response) {

                // Update type in db

                try {
                    // First update the user in the local database.
                    user.type = User.Type.UNDEFINED;

                    Dao<User, Integer> userDao = mDatabaseHelper.getDao(User.class);
                    userDao.update(user);

                    // Refresh the list.
                    updateList();

                } catch (SQLException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRestRequestFailure(RestResponse response, CustomError error) {
                ErrorDialogs.show(getActivity(), R.string.error_remove_friend, error);
            }
        });

        request.execute();
    }

    private void updateList() {

        try {
            Dao<User, Integer> userDao = mDatabaseHelper.getDao(User.class);

            final PreparedQuery<User> query = userDao.queryBuilder().where()
                .eq("isSearchResult", true).prepare();

            UserCursorAdapter adapter = new UserCursorAdapter(getActivity(), userDao, query, this);
            setListAdapter(adapter);

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

}
