/*
 * Declines a game by GET, sending the session header, the game.decline action and the game id on
 * top of the common parameters.
 */
package nl.velbenix.nnq.rest.requests.game;

import android.content.Context;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class DeclineGameRequest extends NnqRestRequest {

    private final Session mSession;
    private final int mGameId;

    public DeclineGameRequest(Context context, Session session, int gameId) {
        super(context, HttpRequest.Method.GET);
        mSession = session;
        mGameId = gameId;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder() throws Exception {
        final HttpRequestBuilder request_builder = super.getHttpRequestBuilder();
        // The parent builder is extended in place and the same object is returned, so os and
        // client_version stay in the request.
        request_builder
            .setHeader("NNQ-Session", mSession.getId())
            .addParameter("action", "game.decline")
            .addParameter("game_id", mGameId);
        return request_builder;
    }

}
