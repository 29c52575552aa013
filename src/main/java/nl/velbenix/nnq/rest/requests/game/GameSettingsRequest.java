/*
 * Loads configuration by GET. The request sends the application.config action with the session
 * header, on top of the os and client_version parameters.
 */
package nl.velbenix.nnq.rest.requests.game;

import android.content.Context;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class GameSettingsRequest extends NnqRestRequest {
    
    private final Session mSession;

    public GameSettingsRequest(Context context, Session session) {
        
        super(context, HttpRequest.Method.GET);
        mSession = session;
        
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder() throws Exception {
        
        final HttpRequestBuilder request_builder = super.getHttpRequestBuilder();
        // The action string is application.config, not a game-prefixed name, so a search by the
        // game actions will not find this request.
        request_builder
            .setHeader("NNQ-Session", mSession.getId())
            .addParameter("action", "application.config");
        return request_builder;
        
    }

}
