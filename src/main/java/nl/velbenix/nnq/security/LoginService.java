/*
 * Manages the app's login state. It logs in with email and password or with a Facebook session,
 * logs out, and reports the current user from the stored session. Both login paths build a
 * SessionFactory that sends a request and stores the response through the SessionStorage of the
 * shared SessionContext. The factory then calls LoginSessionCreateResultListener, which tells the
 * caller and registers the device for push notifications. When a session is stored, logout sends a
 * deactivation through SessionDestroyer and then clears local state with logoutLocally.
 * isLoggedIn, getUser and getSession read the same storage, so they reflect the latest store or
 * clear.
 */
package nl.velbenix.nnq.security;

import android.app.Activity;
import android.content.Context;

import com.facebook.SessionState;

import java.util.List;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.lang.Callback;
import nl.obrorex.codex.security.session.Session;
import nl.obrorex.codex.security.session.SessionFactory;
import nl.obrorex.codex.sqlite.DatabaseHelper;
import nl.obrorex.pushnotifications.PushNotificationManager;
import nl.velbenix.nnq.ActivityResult;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.login.FacebookLoginActivity_;
import nl.velbenix.nnq.facebook.FacebookRequests;
import nl.velbenix.nnq.models.User;
import nl.velbenix.nnq.rest.NnqRestResponseCode;
import nl.velbenix.nnq.security.session.EmailPasswordSessionFactory;
import nl.velbenix.nnq.security.session.FacebookSessionFactory;
import nl.velbenix.nnq.security.session.SessionDestroyer;
import nl.velbenix.nnq.utils.ComscoreTracker;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * A bean with default scope, so each injection gets a new instance from LoginService_, which fills
 * the two fields below.
 */
@EBean
public class LoginService
{
    /**
     * Set by LoginService_ from the context it was created or rebound with; logoutLocally uses it
     * to reach the database.
     */
    @RootContext protected Context mRootContext;
    /**
     * The singleton SessionContext; every read and write of the stored session in this class goes
     * through its SessionStorage.
     */
    @Bean protected SessionContext mSessionContext;

    /**
     * Receives the outcome of either login path; onLoginFailure is also used when opening the
     * Facebook session fails before any server request.
     */
    public static interface LoginResultListener
    {
        void onLoginSuccess();

        void onLoginFailure(CustomError error);
    }

    /**
     * Receives the outcome of logout; no code in this class calls onLogoutFailure, because both
     * the no-session case and both destroy outcomes report success.
     */
    public static interface LogoutResultListener
    {
        void onLogoutSuccess();

        void onLogoutFailure(CustomError error);
    }

    /**
     * True when getUser finds a stored session and that session resolves to a non-null User owner.
     */
    public boolean isLoggedIn()
    {
        return getUser() != null;
    }

    /**
     * Returns null instead of asking for an owner when no session is stored.
     */
    public User getUser()
    {
        final Session session = getSession();

        return session != null
                ? session.getOwner(User.class)
                : null;
    }

    public Session getSession()
    {
        // Reads from storage on every call, with nothing cached here, so it sees a session written
        // or cleared just before.
        return mSessionContext.getSessionStorage().getSession();
    }

    /**
     * Email login records a tracking event, then builds an EmailPasswordSessionFactory whose
     * result ends in LoginSessionCreateResultListener; the outcome reaches resultListener through
     * that listener, not as a return value.
     */
    public void login(Context context, String email, String password, LoginResultListener resultListener)
    {
        ComscoreTracker.shared().track("sessie.nieuw.email");

        final SessionFactory sessionFactory = new EmailPasswordSessionFactory(context, mSessionContext, email, password);

        sessionFactory.createSession(new LoginSessionCreateResultListener(context, resultListener));
    }

    /**
     * Facebook login without a nickname; passes null, which FacebookSessionFactory forwards into
     * its session request.
     */
    public void login(final Activity activity, List<String> permissions, final LoginResultListener listener)
    {
        login(activity, permissions, null, listener);
    }

    /**
     * Opens a Facebook session via FacebookRequests with the given permissions. On success the
     * opened session goes to the overload below. On failure a RESPONSE error is built with the
     * localized Facebook-failure text as both message and localized message and code UNDEFINED.
     */
    public void login(final Activity activity, List<String> permissions, final String nickname, final LoginResultListener listener)
    {
        FacebookRequests.login(activity, permissions, new FacebookRequests.SessionOpenListener()
        {
            @Override
            public void onSessionOpenedSuccess(com.facebook.Session session)
            {
                LoginService.this.login(activity, session, nickname, listener);
            }

            @Override
            public void onSessionOpenedFailed(com.facebook.Session session, SessionState state, Exception err)
            {
                final CustomError error = new CustomError(CustomError.Category.RESPONSE, activity.getString(R.string.error_facebook_login_failed), activity.getString(R.string.error_facebook_login_failed), NnqRestResponseCode.UNDEFINED);

                listener.onLoginFailure(error);
            }
        });
    }

    /**
     * Turns an opened Facebook session into a server session, with the Facebook state choosing the
     * branch. OPENED and OPENED_TOKEN_UPDATED go on to FacebookSessionFactory. CLOSED_LOGIN_FAILED
     * reports an error that has only its message set.
     */
    public void login(Context context, com.facebook.Session facebookSession, String facebookNickname, LoginResultListener resultListener)
    {
        ComscoreTracker.shared().track("sessie.nieuw.facebook");

        final SessionState sessionState = facebookSession.getState();

        if (sessionState == SessionState.OPENED || sessionState == SessionState.OPENED_TOKEN_UPDATED)
        {
            // ok

            final SessionFactory sessionFactory = new FacebookSessionFactory(context, mSessionContext, facebookSession, facebookNickname);

            sessionFactory.createSession(new LoginSessionCreateResultListener(context, resultListener));
        }
        else if (sessionState == SessionState.CLOSED_LOGIN_FAILED)
        {
            // fail

            final CustomError error = new CustomError()
                    .setMessage(context.getString(R.string.error_facebook_login_failed));

            resultListener.onLoginFailure(error);
        }
    }

    /**
     * With no stored session there is nothing to deactivate, so success is reported at once and
     * logoutLocally is not run.
     */
    public void logout(Context context, LogoutResultListener resultListener)
    {
        final Session session = mSessionContext.getSessionStorage().getSession();

        if (session != null)
        {
            // SessionDestroyer sends the deactivation request and deletes the stored session
            // before calling this listener.
            final SessionDestroyer sessionDestroyer = new SessionDestroyer(context, mSessionContext, session, new LoginSessionDestroyResultListener(resultListener));

            sessionDestroyer.execute();
        }
        else
        {
            resultListener.onLogoutSuccess();
        }
    }

    /**
     * Clears everything tied to the user on this device, in this order: the Facebook login, the
     * stored session, the whole local database, and the push alias. It sends nothing to the
     * server.
     */
    public void logoutLocally()
    {
        ComscoreTracker.shared().track("sessie.verwijder");

        // facebook sessie verwijderen
        FacebookRequests.logout();

        // sessie uit lokale opslag verwijderen
        mSessionContext.getSessionStorage().putSession(null);

        // lokale database opnieuw aanmaken
        final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(mRootContext);
        // The helper is released right after the rebuild, pairing the getHelper call above.
        databaseHelper.recreateDatabase();
        DatabaseHelper.releaseHelper();

        // push notificaties loskoppelen van deze gebruiker
        PushNotificationManager.shared().setDeviceAlias(null);
        // Clearing the alias and re-registering detaches the device from the user id set as alias
        // at login.
        PushNotificationManager.shared().updateRegistration();
    }

    /**
     * Bridges a SessionFactory result to the LoginResultListener; on success it also sets up push
     * notifications for the session's user.
     */
    private final class LoginSessionCreateResultListener implements Callback<Session>
    {
        /**
         * Used only to start FacebookLoginActivity_ when the server reports that a username is
         * needed.
         */
        private final Context mContext;
        private final LoginResultListener mLoginResultListener;

        public LoginSessionCreateResultListener(Context context, LoginResultListener loginResultListener)
        {
            mContext = context;
            mLoginResultListener = loginResultListener;
        }

        @Override
        public void onSuccess(Session session)
        {
            // Success is reported before push setup, so nothing in the push steps below can turn
            // this login into a failure.
            mLoginResultListener.onLoginSuccess();

            User user = session.getOwner(User.class);

            PushNotificationManager pushNotificationManager = PushNotificationManager.shared();

            // Push setup is skipped when the session has no User owner or the push manager is not
            // initialized, and the login still counts as succeeded. The alias is the user id as a
            // decimal string; for example, id 42 becomes "42".
            if (user != null && pushNotificationManager.isInitialized())
            {
                // device alias
                pushNotificationManager.setDeviceAlias(Integer.toString(user.id));

                // subscribe to tags
                pushNotificationManager.setTag("android", true);
                pushNotificationManager.setTag("broadcast", true);
                pushNotificationManager.setTag("nudge", true);
                pushNotificationManager.setTag("update", true);
                pushNotificationManager.setTag("game", true);
                pushNotificationManager.setTag("nieuwsuitdaging", true);

                // register this user + device
                pushNotificationManager.updateRegistration();
            }
        }

        @Override
        public void onFailure(Throwable err)
        {
            // A FACEBOOK_NEED_USERNAME code starts FacebookLoginActivity_ for a result under the
            // ordinal of ActivityResult.FACEBOOK_USERNAME instead of failing, so the caller's
            // listener gets no call in that case.
            if (err instanceof CustomError)
            {
                final CustomError customError = (CustomError) err;

                if (customError.getCodeValue() == NnqRestResponseCode.FACEBOOK_NEED_USERNAME.intValue())
                {
                    FacebookLoginActivity_.intent(mContext).startForResult(ActivityResult.FACEBOOK_USERNAME.ordinal());
                }
                else
                {
                    mLoginResultListener.onLoginFailure(customError);
                }
            }
        }
    }

    /**
     * Both outcomes end the same way, so once a session existed, logout cannot fail from the
     * caller's side.
     */
    private final class LoginSessionDestroyResultListener implements Callback<Session>
    {
        private final LogoutResultListener mListener;

        public LoginSessionDestroyResultListener(LogoutResultListener listener)
        {
            mListener = listener;
        }

        @Override
        public void onSuccess(Session session)
        {
            // logoutLocally runs before the listener, so the session, database and push alias are
            // already cleared when onLogoutSuccess arrives.
            logoutLocally();

            mListener.onLogoutSuccess();
        }

        @Override
        public void onFailure(Throwable err)
        {
            // disregard the error and sign out locally

            logoutLocally();

            mListener.onLogoutSuccess();
        }
    }
}
