/*
 * Creates a server session from an opened Facebook session and an optional nickname. createSession
 * sends CreateFacebookSessionRequest and, on success, stores the response through the
 * SessionContext's storage and returns the session read back from it. A failed request forwards
 * its error unchanged, and a storage failure becomes a TECHNICAL error. LoginService turns a
 * FACEBOOK_NEED_USERNAME error into a username prompt.
 */
package nl.velbenix.nnq.security.session;

import android.content.Context;

import com.facebook.Session;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.lang.Callback;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.rest.RestResponse;
import nl.obrorex.codex.security.session.SessionFactory;
import nl.velbenix.nnq.rest.requests.session.CreateFacebookSessionRequest;
import nl.velbenix.nnq.security.SessionContext;

public class FacebookSessionFactory implements SessionFactory
{
    private final Context mContext;
    private final SessionContext mSessionContext;
    /**
     * Written in full to match the parameter; the imported Session in this file is also the
     * Facebook class.
     */
    private final com.facebook.Session mFacebookSession;
    private final String mNickname;

    public FacebookSessionFactory(Context context, SessionContext sessionContext, com.facebook.Session facebookSession, String nickname)
    {
        mContext = context;
        mSessionContext = sessionContext;
        mFacebookSession = facebookSession;
        // May be null when LoginService is called without a nickname; it is passed to the request
        // as given.
        mNickname = nickname;
    }

    @Override
    public void createSession(final Callback<nl.obrorex.codex.security.session.Session> callback)
    {
        final CreateFacebookSessionRequest request = new CreateFacebookSessionRequest(mContext, mFacebookSession, mNickname);

        request.setResultListener(new RestRequest.ResultListener()
        {
            @Override
            public void onRestRequestSuccess(RestResponse response)
            {
                if (mSessionContext.getSessionStorage().putSession(response))
                {
                    // Read back from storage, so the callback gets the row with the latest
                    // expire_date, as getSession reports it.
                    callback.onSuccess(mSessionContext.getSessionStorage().getSession());
                }
                else
                {
                    final CustomError error = new CustomError()
                            .setCategory(CustomError.Category.TECHNICAL)
                            .setMessage("failed to store session locally")
                            .setLocalizedMessage("mislukt om sessie lokaal op te slaan");

                    callback.onFailure(error);
                }
            }

            @Override
            public void onRestRequestFailure(RestResponse response, CustomError error)
            {
                callback.onFailure(error);
            }
        });

        // The listener is attached before execute, so it is in place whenever the request
        // completes.
        request.execute();
    }

}
