/*
 * Builds a GET call with action session.createFacebook, passing the Facebook SDK session's access
 * token and a nickname as parameters and setting no NNQ-Session header.
 */
package nl.velbenix.nnq.rest.requests.session;

import android.content.Context;

import com.facebook.Session;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class CreateFacebookSessionRequest extends NnqRestRequest {

    /**
     * This is com.facebook.Session, not the codex Session that the other requests hold.
     */
    private final Session mSession;
    private final String mNickname;

    public CreateFacebookSessionRequest (final Context context, final Session session, final String nickname) {
        super(context, HttpRequest.Method.GET);
        mSession = session;
        mNickname = nickname;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder () throws Exception {
        final HttpRequestBuilder builder = super.getHttpRequestBuilder();
        // The access token is read here, when the request is built, not in the constructor.
        builder.addParameter("action", "session.createFacebook").addParameter("token", mSession.getAccessToken()).addParameter("nickname", mNickname);
        return builder;
    }
}
