/*
 * Fetches the game list for the session's user by GET, adding only the session header and the
 * game.list action.
 */
package nl.velbenix.nnq.rest.requests.game;

import android.content.Context;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class GameListRequest extends NnqRestRequest {
    
    private final Session mSession;

    public GameListRequest(Context context, Session session) {
        super(context, HttpRequest.Method.GET);
        mSession = session;
    }
    
    @Override
    protected HttpRequestBuilder getHttpRequestBuilder() throws Exception {
        final HttpRequestBuilder request_builder = super.getHttpRequestBuilder();
        // No paging or filter parameters are sent, and the reply's data is read through
        // NnqRestResponse.getData.
        request_builder
            .setHeader("NNQ-Session", mSession.getId())
            .addParameter("action", "game.list");
        return request_builder;
    }

}
