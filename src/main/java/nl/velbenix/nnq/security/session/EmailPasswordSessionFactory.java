/*
 * Creates a server session from an email and password. createSession sends
 * CreateEmailSessionRequest, stores a successful response through the SessionContext's storage,
 * and passes the stored session to the callback. A failed request forwards the request's own error
 * unchanged; a response that cannot be stored becomes a TECHNICAL error.
 */
package nl.velbenix.nnq.security.session;

import android.content.Context;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.lang.Callback;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.rest.RestResponse;
import nl.obrorex.codex.security.session.Session;
import nl.obrorex.codex.security.session.SessionFactory;
import nl.velbenix.nnq.rest.requests.session.CreateEmailSessionRequest;
import nl.velbenix.nnq.security.SessionContext;

public class EmailPasswordSessionFactory implements SessionFactory
{
    private final Context mContext;
    private final SessionContext mSessionContext;
    private final String mEmail;
    private final String mPassword;

    public EmailPasswordSessionFactory(Context context, SessionContext sessionContext, String email, String password)
    {
        mContext = context;
        mSessionContext = sessionContext;
        mEmail = email;
        mPassword = password;
    }

    @Override
    public void createSession(final Callback<Session> callback)
    {
        final CreateEmailSessionRequest request = new CreateEmailSessionRequest(mContext, mEmail, mPassword);
        request.setResultListener(new RestRequest.ResultListener()
        {
            @Override
            public void onRestRequestSuccess(RestResponse response)
            {
                if (mSessionContext.getSessionStorage().putSession(response))
                {
                    // The session is read back from storage instead of taken from the response, so
                    // the callback gets what getSession returns, which is the row with the latest
                    // expire_date.
                    callback.onSuccess(mSessionContext.getSessionStorage().getSession());
                }
                else
                {
                    // The message is plain text and the localized message is the user-facing Dutch
                    // text; the code value is left unset.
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
