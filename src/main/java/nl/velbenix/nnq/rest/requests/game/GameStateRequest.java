/*
 * Builds a GET call with action game.play for one game: the session id goes in the NNQ-Session
 * header and the game id as the game_id parameter.
 */
package nl.velbenix.nnq.rest.requests.game;

import android.content.Context;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class GameStateRequest extends NnqRestRequest {

    private final Session mSession;
    private final int mGameId;

    public GameStateRequest (final Context context, final Session session, final int gameId) {
        super(context, HttpRequest.Method.GET);
        mSession = session;
        mGameId = gameId;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder () throws Exception {
        // Starts from the base class builder so its setup is kept; this method only adds to it.
        final HttpRequestBuilder builder = super.getHttpRequestBuilder();
        builder.setHeader("NNQ-Session", mSession.getId()).addParameter("action", "game.play").addParameter("game_id", mGameId);
        return builder;
    }
}
