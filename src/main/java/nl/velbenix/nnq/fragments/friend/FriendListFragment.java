package nl.velbenix.nnq.fragments.friend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.facebook.Session;
import com.facebook.SessionState;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.obrorex.codex.adapters.OrmliteSectionCursorAdapter;
import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.fragments.PullToRefreshSectionListFragment;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.rest.RestResponse;
import nl.obrorex.codex.sqlite.DatabaseHelper;
import nl.obrorex.codex.sqlite.RestToSqlitePersister;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.velbenix.nnq.Constants;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.adapters.ConnectFacebookAdapter;
import nl.velbenix.nnq.adapters.UserCursorAdapter;
import nl.velbenix.nnq.facebook.FacebookRequests;
import nl.velbenix.nnq.facebook.FacebookUser;
import nl.velbenix.nnq.facebook.FacebookUserAdapter;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.User;
import nl.velbenix.nnq.rest.requests.friend.ListFriendRequest;
import nl.velbenix.nnq.rest.requests.friend.RemoveFriendRequest;
import nl.velbenix.nnq.rest.requests.friend.ResolveFacebookFriendRequest;
import nl.velbenix.nnq.rest.requests.game.CreateGameRequest;
import nl.velbenix.nnq.security.LoginService;
import nl.velbenix.nnq.utils.DaoUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows a pull-to-refresh section list with all friends.
 */
@EFragment
public class FriendListFragment extends PullToRefreshSectionListFragment implements ConnectFacebookAdapter.Listener, FacebookUserAdapter.Listener, UserCursorAdapter.Listener {

    private static final Logger sLogger = LoggerFactory.getLogger(FriendListFragment.class);

    // Service to manage logins
    @Bean protected LoginService mLoginService;

    // Helper class to manage the sqlite database
    private DatabaseHelper mDatabaseHelper;

    // Add facebook connect adapter
    private ConnectFacebookAdapter mConnectFacebookAdapter;

    // Empty view
    @ViewById(R.id.list_empty) protected View mListEmptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Get the database helper
        mDatabaseHelper = DatabaseHelper.getHelper(getActivity());

        // Connect to facebook
        connectToFacebook(false);
    }

    @Override
    public void onDestroy() {

        // Release the database helper
        DatabaseHelper.releaseHelper();

        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_friend_list;
    }

    @Override
    protected int getSectionHeaderLayoutId() {

        return R.layout.list_item_friend_header;
    }

    @Override
    protected int getSectionHeaderTextViewResourceId() {

        return R.id.textView;
    }

    @Override
    protected int getLayoutPullToRefreshLayoutId() {

        return R.id.userListFragmentLayout;
    }

    /**
     * Refresh handler. Call the friend list rest api.
     */
    @Override
    protected void reloadDataInternal() {

        // A failed refresh only stops the animation; local friends stay as they were.
        RestToSqlitePersister.ResultListener listener = new RestToSqlitePersister.ResultListener() {

            @Override
            public void onUpdateFailure(Class<?> clazz, CustomError error) {

                // Halt the refresh animation
                setReloadDataFinished(false);
            }

            @Override
            public void onUpdateSuccess(Class<?> clazz, Object[] insertedIds) {

                // Update users with their new relation
                importFriends(insertedIds, User.Type.NNQ_FRIEND);

                // Notify the active database on cursor adapters
                notifyDatabaseChanged();

                // Finish the refresh
                onImportFinished();
            }
        };

        // Perform the rest call and import the results into the database
        RestRequest request = new ListFriendRequest(getActivity(), mLoginService.getSession());
        RestToSqlitePersister persister = new RestToSqlitePersister(request, mDatabaseHelper.getWritableDatabase());
        persister.addMapping("friends", User.class, listener).execute();
    }

    @Background
    protected void loadFacebookFriends() {

        // Runs off the UI thread because getFriends blocks on the network.
        List<FacebookUser> facebook_user_list = FacebookRequests.getFriends();

        onFacebookFriendsLoaded(facebook_user_list);
    }

    /**
     * Back on the UI thread as the results touch the adapter and start a REST call.
     */
    @UiThread
    void onFacebookFriendsLoaded(List<FacebookUser> facebookUserList) {

        sLogger.debug(String.format("imported %d facebook friends", facebookUserList.size()));

        // We need to query the NNQ server for details about each facebook friend to resolve 
        // which facebook friends also play NNQ and which facebook friends don't playing NNQ
        List<String> playing_facebook_user_ids = new ArrayList<String>();
        // Final so the result listener can hand these to the invite adapter.
        final List<FacebookUser> non_playing_fb_friends = new ArrayList<FacebookUser>();

        for(FacebookUser facebook_user : facebookUserList) {

            // Do we resolve this to an NNQ user?
            if(facebook_user.is_app_user) {

                // getFriends marks every user as an app user, so every friend ends up here and the
                // invite list stays empty.
                playing_facebook_user_ids.add(facebook_user.uid);
            }
            else {

                non_playing_fb_friends.add(facebook_user);
            }
        }

        // Setup result listener to process the resolved NNQ facebook users
        RestToSqlitePersister.ResultListener listener = new RestToSqlitePersister.ResultListener() {

            @Override
            public void onUpdateSuccess(Class<?> clazz, Object[] insertedOrUpdatedIds) {

                // Update facebook users with their new relation
                importFriends(insertedOrUpdatedIds, User.Type.FACEBOOK_FRIEND);

                // Create a new adapter for the facebook friends who don't play NNQ
                FacebookUserAdapter facebook_user_adapter = new FacebookUserAdapter(getActivity(), R.layout.list_item_facebook_user, non_playing_fb_friends, FriendListFragment.this);

                // Insert at the bottom of the list
                OrmliteSectionCursorAdapter adapter = (OrmliteSectionCursorAdapter)getListAdapter();
                // Adds this section below the others, using the same title as the connect section.
                adapter.addSection(getString(R.string.friend_list_section_facebook_connect), facebook_user_adapter);

                // Notify the active database on cursor adapters
                notifyDatabaseChanged();
            }

            @Override
            public void onUpdateFailure(Class<?> clazz, CustomError error) {

                // Notify the active database on cursor adapters
                notifyDatabaseChanged();
            }
        };

        // Call REST API that resolves the list of facebook identifiers to NNQ users
        String[] array = new String[playing_facebook_user_ids.size()];
        // The array is sized to the list, so toArray fills and returns it; an empty friend list
        // sends an empty id array.
        array = playing_facebook_user_ids.toArray(array);

        ResolveFacebookFriendRequest request = new ResolveFacebookFriendRequest(getActivity(), mLoginService.getSession(), array);
        RestToSqlitePersister persister = new RestToSqlitePersister(request, mDatabaseHelper.getWritableDatabase());
        persister.addMapping("friends", User.class, listener);
        persister.execute();
    }

    /**
     * Set up section adapter.
     * 
     * @param adapter
     */
    @Override
    protected void configureAdapter(OrmliteSectionCursorAdapter adapter) {

        try {

            // Query "regular" friends from the local database
            Dao<User, Integer> user_dao = mDatabaseHelper.getDao(User.class);
            // Sections are filled purely from the local "type" column; importFriends decides who
            // shows where.
            PreparedQuery<User> regular_friend_query = user_dao.queryBuilder().where().eq("type", User.Type.NNQ_FRIEND).prepare();
            UserCursorAdapter regular_friend_adapter = new UserCursorAdapter(getActivity(), user_dao, regular_friend_query, this);
            adapter.addSection(getString(R.string.friend_list_section_regular), regular_friend_adapter);

            // Query "facebook" friends from the local database
            PreparedQuery<User> facebook_friend_query = user_dao.queryBuilder().where().eq("type", User.Type.FACEBOOK_FRIEND).prepare();
            UserCursorAdapter facebook_friend_adapter = new UserCursorAdapter(getActivity(), user_dao, facebook_friend_query, this);
            adapter.addSection(getString(R.string.friend_list_section_facebook), facebook_friend_adapter);

            // Check if connected to facebook
            Session facebook_session = Session.getActiveSession();
            // Needs an opened session; a created but unopened session still shows the connect
            // option.
            boolean hide_connect = (facebook_session != null && facebook_session.isOpened());

            // Add section that shows the option to connect with facebook, but hide it if already connected
            mConnectFacebookAdapter = new ConnectFacebookAdapter(getActivity(), this);
            mConnectFacebookAdapter.setVisible(!hide_connect);
            adapter.addSection(getString(R.string.friend_list_section_facebook_connect), mConnectFacebookAdapter);
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Marks all users that are in the set as friends of the given type by setting their type field.
     * 
     * @param userIds: Set of all user IDs that should be marked as "friends".
     * @param userType: Actual "type" of these friends. Current usage: {@link User.Type#NNQ_FRIEND} and {@link User.Type#FACEBOOK_FRIEND}
     */
    protected void importFriends(Object[] userIds, User.Type userType) {

        // Clear the previous relation of this type
        DaoUtils.updateFieldOnAll(mDatabaseHelper, User.class, "type", userType, User.Type.UNDEFINED);

        // Now set the right value on the correct users
        DaoUtils.updateFieldForIds(mDatabaseHelper, User.class, userIds, "_id", "type", userType);
    }

    /**
     * Called when import of the refreshed list is finished.
     */
    @UiThread
    protected void onImportFinished() {

        // Marshalled to the UI thread as the REST listener may call back on another thread.
        setReloadDataFinished(true);
    }

    @Override
    public void onConnectFacebook() {

        // Runs the same flow as at creation, including the login UI when not yet connected.
        connectToFacebook(true);
    }

    /**
     * Connects to facebook. First constructs a new {@link Session} if needed, then if connected
     * loads the friends from facebook, otherwise it performs a full facebook connect.
     * 
     * @param allowFacebookUi: Ignored, the full facebook connect is always used.
     */
    @Deprecated
    private void connectToFacebook(boolean allowFacebookUi) {

        // Always use the full facebook connect, the silent version is deprecated
        connectToFacebook();
    }

    private void connectToFacebook() {

        Session facebook_session = Session.getActiveSession();

        if(facebook_session != null) {

            // Logs the access token at debug level.
            sLogger.debug(String.format("connect to facebook - facebook session state %s, access token %s",
                    facebook_session.getState(),
                    facebook_session.getAccessToken()));
        }
        else {

            sLogger.debug("session is null");
        }


        // Create a session if needed
        if(facebook_session == null || facebook_session.isClosed()) {

            // A closed session cannot be reopened, so a new one replaces it as the active session.
            facebook_session = new Session(getActivity());
            Session.setActiveSession(facebook_session);
        }

        // Open or re-request permissions
        if(facebook_session.isOpened()) {

            // If there are permissions missing we can re-request them.
            facebook_session.refreshPermissions();

            boolean rerequest_required = false;
            for(String required_permission : Constants.sFacebookConnectPermissions) {

                if (!facebook_session.isPermissionGranted(required_permission)) {

                    rerequest_required = true;
                    // One missing permission is enough; the whole required list is re-requested.
                    break;
                }
            }

            if(rerequest_required) {

                sLogger.info("Not all required permissions are granted, re-request them");

                Session.StatusCallback callback = new Session.StatusCallback() {

                    @Override
                    public void call(Session session, SessionState state, Exception exception) {

                        // Treated as connected whatever the outcome of the re-request.
                        onFacebookConnected();
                    }
                };

                Session.NewPermissionsRequest permissions_request = new Session.NewPermissionsRequest(getActivity(), Constants.sFacebookConnectPermissions);
                permissions_request.setCallback(callback);
                // Requested as publish permissions here, while a fresh login opens for read with
                // the same list.
                facebook_session.requestNewPublishPermissions(permissions_request);
            }
            else {

                // No need for re-requesting new permissions, just show the already loaded facebook contacts
                onFacebookConnected();
            }
        }
        else {

            // Log in and request required permissions
            Session.StatusCallback callback = new Session.StatusCallback() {

                @Override
                public void call(Session session, SessionState state, Exception exception) {

                    // Log all permissions that were declined by the user
                    for(String permission : session.getDeclinedPermissions()) {

                        sLogger.info(String.format("User declined permission: %s", permission));
                    }

                    sLogger.debug("Facebook session state: " + state.toString());

                    if(SessionState.OPENED.equals(state)) {

                        onFacebookConnected();
                    }
                    else if(SessionState.CLOSED_LOGIN_FAILED.equals(state)) {
                    }
                }
            };

            Session.OpenRequest open_request = new Session.OpenRequest(getActivity());
            open_request.setPermissions(Constants.sFacebookConnectPermissions);
            open_request.setCallback(callback);
            facebook_session.openForRead(open_request);
        }
    }

    /**
     * Status callbacks may arrive outside the UI thread, and this touches the adapters.
     */
    @UiThread
    protected void onFacebookConnected() {

        // Hide the facebook connect section
        if(mConnectFacebookAdapter != null) {

            mConnectFacebookAdapter.setVisible(false);
        }

        // Update already downloaded facebook friends
        notifyDatabaseChanged();

        // Load facebook friends
        loadFacebookFriends();
    }

    @Override
    public void playGame(User user) {

        // Create the game
        CreateGameRequest request = new CreateGameRequest(getActivity(), mLoginService.getSession(), user.id);

        // Create progress dialog
        final ProgressDialog progress_dialog = new ProgressDialog(getActivity());
        // Formatted as the other screens show it, e.g. "Nieuw spel starten..."
        String message = getString(R.string.progress_dialog_new_game);
        progress_dialog.setMessage(message.substring(0, 1).toUpperCase() + message.substring(1) + "...");

        // Set up result listener for the game response
        RestToSqlitePersister persister = new RestToSqlitePersister(request, mDatabaseHelper.getWritableDatabase());
        // The empty key maps the response itself to a Game.
        persister.addMapping("", Game.class, new RestToSqlitePersister.ResultListener() {

            @Override
            public void onUpdateSuccess(Class<?> clazz, Object[] insertedOrUpdatedIds) {

                // Dismiss the progress dialog
                progress_dialog.cancel();

                // Game created - report success to the calling activity
                getActivity().setResult(Activity.RESULT_OK);
                // The hosting activity is finished, so this screen is used only to pick an
                // opponent.
                getActivity().finish();
            }

            @Override
            public void onUpdateFailure(Class<?> clazz, CustomError error) {

                // Dismiss the progress dialog
                progress_dialog.cancel();

                // Show the error
                ErrorDialogs.show(getActivity(), R.string.error_create_game_failed, error);
            }
        });

        // Shown before execute so it is up before any quick result can cancel it.
        progress_dialog.show();
        persister.execute();
    }

    @Override
    public void removeFriend(final User user) {

        RemoveFriendRequest request = new RemoveFriendRequest(getActivity(), mLoginService.getSession(), user.id);
        request.setProgressDialog(R.string.progress_dialog_removing_friend);
        request.setResultListener(new RestRequest.ResultListener() {

            @Override
            public void onRestRequestSuccess(RestResponse response) {

                try {

                    // Mark the user as "unfriended"
                    user.type = User.Type.UNDEFINED;

                    // Save the user in the database
                    Dao<User, Integer> user_dao = mDatabaseHelper.getDao(User.class);
                    user_dao.update(user);

                    // Notify the database changed: this fragment remains in view but should be refreshed
                    notifyDatabaseChanged();
                }
                catch (SQLException e) {

                    // On a database error the local row keeps its old type and the list is not
                    // refreshed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onRestRequestFailure(RestResponse response, CustomError error) {

                ErrorDialogs.show(getActivity(), R.string.error_remove_friend, error);
            }
        });

        // Execute the remove friend request
        request.execute();
    }

    @Override
    public void inviteFacebookFriend(FacebookUser user) {

        Activity activity = getActivity();
        String app_description = activity.getString(R.string.facebook_wall_post_app_description);
        String share_url = activity.getString(R.string.facebook_app_share_url);

        // Posts through the feed dialog, which shows an error instead when no Facebook session is
        // open.
        FacebookRequests.postToWall(activity, user.uid, app_description, share_url);
    }

    @Override
    public void addFriend(User user) {
    }
}
