/*
 * Ends a session. execute sends DeactivateSessionRequest for it and, once the request finishes
 * either way, deletes the stored sessions locally and calls back. Success carries the ended
 * session. Failure means only that the local delete failed, because the server's answer is never
 * inspected.
 */
package nl.velbenix.nnq.security.session;

import android.content.Context;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.lang.Callback;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.rest.RestResponse;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.rest.requests.session.DeactivateSessionRequest;
import nl.velbenix.nnq.security.SessionContext;

public class SessionDestroyer
{
    private final Context mContext;
    private final SessionContext mSessionContext;
    private final Session mSession;
    private final Callback<Session> mCallback;

    public SessionDestroyer(Context context, SessionContext sessionContext, Session session, Callback<Session> callback)
    {
        mContext = context;
        mSessionContext = sessionContext;
        mSession = session;
        mCallback = callback;
    }

    public void execute()
    {
        final DeactivateSessionRequest request = new DeactivateSessionRequest(mContext, mSession);
        // Both outcomes go to onAfterRequest, so a server-side failure still leads to the local
        // delete.
        request.setResultListener(new RestRequest.ResultListener()
        {
            @Override
            public void onRestRequestSuccess(RestResponse response)
            {
                onAfterRequest();
            }

            @Override
            public void onRestRequestFailure(RestResponse response, CustomError error)
            {
                onAfterRequest();
            }
        });

        request.execute();
    }

    /**
     * Chooses the callback only from the result of the local delete.
     */
    private void onAfterRequest()
    {
        if (deleteLocalSession())
        {
            mCallback.onSuccess(mSession);
        }
        else
        {
            final CustomError error = new CustomError()
                    .setMessage("failed to delete session locally")
                    .setLocalizedMessage("sessie kon lokaal niet verwijderd worden");

            mCallback.onFailure(error);
        }
    }

    /**
     * putSession(null) deletes every stored session row, not only mSession.
     */
    private boolean deleteLocalSession()
    {
        return mSessionContext.getSessionStorage().putSession(null);
    }
}
