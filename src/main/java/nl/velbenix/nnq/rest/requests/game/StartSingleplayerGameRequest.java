/*
 * Builds a GET call with action game.createsp from a single-player game id, sent as sp_game_id
 * rather than game_id, with the session id in the NNQ-Session header.
 */
package nl.velbenix.nnq.rest.requests.game;

import android.content.Context;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class StartSingleplayerGameRequest extends NnqRestRequest {

    private final Session mSession;
    /**
     * Holds the constructor's singlePlayerGameId; it is sent under the sp_game_id parameter name,
     * not game_id as in the other game requests.
     */
    private final int mGameId;

    public StartSingleplayerGameRequest (final Context context, final Session session, final int singlePlayerGameId) {
        super(context, HttpRequest.Method.GET);
        mSession = session;
        mGameId = singlePlayerGameId;
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder () throws Exception {
        final HttpRequestBuilder builder = super.getHttpRequestBuilder();
        builder.setHeader("NNQ-Session", mSession.getId()).addParameter("action", "game.createsp").addParameter("sp_game_id", mGameId);
        return builder;
    }
}
