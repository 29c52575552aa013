/*
 * Static helpers around the Facebook SDK's process-wide active Session. login reuses or replaces
 * that session, then either re-requests permissions or opens it, and reports the outcome through
 * SessionOpenListener. logout, getFriends and postToWall all read the same active session, so they
 * act on whatever login last installed. getFriends runs a blocking friends request and maps the
 * result to FacebookUser objects, while postToWall opens a feed dialog aimed at one friend.
 */
package nl.velbenix.nnq.facebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.velbenix.nnq.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookRequests {

    private static final Logger sLogger = LoggerFactory.getLogger(FacebookRequests.class);

    public static void login(Activity activity, final List<String> permissions, final SessionOpenListener sessionOpenListener) {

        // Start from the shared active session so repeated logins reuse an existing open session
        // instead of prompting again.
        Session facebook_session = Session.getActiveSession();

        // Create a session if needed
        if(facebook_session == null || facebook_session.isClosed()) {

            // A missing or closed session is replaced and made active, so the later calls in this
            // class see the new one.
            facebook_session = new Session(activity);
            Session.setActiveSession(facebook_session);
        }

        // Open or re-request permissions
        if(facebook_session.isOpened()) {

            // If the user declined permissions we can re-request them
            facebook_session.refreshPermissions();

            List<String> declined_permissions = facebook_session.getDeclinedPermissions();
            // Any declined permission triggers a re-request of the whole requested list, not only
            // the declined entries.
            if(declined_permissions.size() > 0) {

                sLogger.info("Not all permissions are granted, re-request them");

                Session.StatusCallback callback = new Session.StatusCallback() {

                    @Override
                    public void call(Session session, SessionState state, Exception exception) {
                        // Every callback reports success, so the listener gets the session even
                        // when permissions stay declined or an exception is passed.
                        sessionOpenListener.onSessionOpenedSuccess(session);
                    }
                };

                Session.NewPermissionsRequest permissions_request = new Session.NewPermissionsRequest(activity, permissions);
                permissions_request.setCallback(callback);
                // Permissions are requested as read permissions on the already open session.
                facebook_session.requestNewReadPermissions(permissions_request);
            }
            else {

                // No need for re-requesting new permissions
                sessionOpenListener.onSessionOpenedSuccess(facebook_session);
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

                    // Only OPENED and CLOSED_LOGIN_FAILED reach the listener; any other state is
                    // only logged.
                    if(SessionState.OPENED.equals(state)) {

                        sessionOpenListener.onSessionOpenedSuccess(session);
                    }
                    else if(SessionState.CLOSED_LOGIN_FAILED.equals(state)) {

                        sessionOpenListener.onSessionOpenedFailed(session, state, exception);
                    }
                }
            };

            // The permissions travel with the open request, so the login prompt asks for them in
            // the same step.
            Session.OpenRequest open_request = new Session.OpenRequest(activity);
            open_request.setPermissions(permissions);
            open_request.setCallback(callback);
            facebook_session.openForRead(open_request);
        }
    }

    public static void logout() {

        Session facebook_session = Session.getActiveSession();
        // With no active session, logout does nothing.
        if(facebook_session != null) {

            facebook_session.closeAndClearTokenInformation();
        }
    }

    public static List<FacebookUser> getFriends() {

        Request request = Request.newMyFriendsRequest(Session.getActiveSession(), null);
        // executeAndWait runs the request synchronously, blocking the calling thread until
        // Facebook answers.
        Response response = request.executeAndWait();

        List<FacebookUser> out;

        // On any error the result is an empty list, never null.
        if(response.getError() == null) {

            try {

                GraphObject graph_object = response.getGraphObject();
                // The friends are read from the "data" array of the response.
                List<GraphUser> graph_users = graph_object.getPropertyAsList("data", GraphUser.class);

                out = new ArrayList<FacebookUser>(graph_users.size());

                for(GraphUser graph_user : graph_users) {

                    FacebookUser facebook_user = new FacebookUser();
                    facebook_user.uid = graph_user.getId();
                    facebook_user.name = graph_user.getName();
                    // Every returned friend is marked as an app user, and pic_square is left
                    // unset.
                    facebook_user.is_app_user = true;
                    out.add(facebook_user);
                }
            }
            catch (Exception e) {

                e.printStackTrace();
                // Any exception while parsing, such as a missing graph object, also yields an
                // empty list.
                out = new ArrayList<FacebookUser>();
            }
        }
        else {

            out = new ArrayList<FacebookUser>();
        }

        return out;
    }

    /**
     * Facebook Wall Post
     */
    public static void postToWall(Activity activity, String friendUid, String appDescription, String shareUrl) {

        Session facebook_session = Session.getActiveSession();

        // Without an open session, an error dialog is shown in place of the feed dialog.
        if(facebook_session != null && facebook_session.isOpened()) {

            Bundle bundle = new Bundle();
            bundle.putString("description", appDescription); // extra text above link
            bundle.putString("link", shareUrl);
            // "to" addresses the post to the given friend's wall, with the link and description as
            // its content.
            bundle.putString("to", friendUid);

            WebDialog dialog = (new WebDialog.FeedDialogBuilder(activity, facebook_session, bundle)).build();

            dialog.show();
        }
        else {

            ErrorDialogs.show(activity, R.string.error_not_logged_in_with_facebook);
        }
    }

    /**
     * Open session listener to be implemented by the caller.
     */
    public interface SessionOpenListener {

        void onSessionOpenedSuccess(Session session);
        /**
         * Called only from a fresh login that ends in CLOSED_LOGIN_FAILED.
         */
        void onSessionOpenedFailed(Session session, SessionState state, Exception exception);
    }
}
