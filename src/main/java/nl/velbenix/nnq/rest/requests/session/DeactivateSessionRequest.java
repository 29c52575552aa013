/*
 * Builds a GET call with action session.deactivate that passes the session id as the token URL
 * parameter rather than in the NNQ-Session header used by the game and user requests.
 */
package nl.velbenix.nnq.rest.requests.session;

import android.content.Context;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class DeactivateSessionRequest extends NnqRestRequest {

    private final Session mSession;

    public DeactivateSessionRequest (final Context context, final Session session) {
        super(context, HttpRequest.Method.GET);
        mSession = session;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder () throws Exception {
        final HttpRequestBuilder builder = super.getHttpRequestBuilder();
        // The same token parameter name carries the Facebook access token in
        // CreateFacebookSessionRequest.
        builder.addParameter("action", "session.deactivate").addParameter("token", mSession.getId());
        return builder;
    }
}
