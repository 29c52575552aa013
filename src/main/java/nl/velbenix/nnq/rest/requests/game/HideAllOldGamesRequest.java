/*
 * Builds a GET call with action game.hideall that carries no game id; its only other input is the
 * session id, sent in the NNQ-Session header.
 */
package nl.velbenix.nnq.rest.requests.game;

import android.content.Context;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class HideAllOldGamesRequest extends NnqRestRequest {

    private final Session mSession;

    public HideAllOldGamesRequest (final Context context, final Session session) {
        super(context, HttpRequest.Method.GET);
        mSession = session;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder () throws Exception {
        // Adds to the builder from the base class instead of replacing it, then returns that same
        // builder.
        final HttpRequestBuilder builder = super.getHttpRequestBuilder();
        builder.setHeader("NNQ-Session", mSession.getId()).addParameter("action", "game.hideall");
        return builder;
    }
}
