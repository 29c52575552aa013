/*
 * Starts a new game by GET with the game.create action. Whether an opponent is named depends on
 * which constructor was used.
 */
package nl.velbenix.nnq.rest.requests.game;

import android.content.Context;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.rest.NnqRestRequest;

public class CreateGameRequest extends NnqRestRequest {
    
    private final Session mSession;
    /**
     * This field is a boxed Integer, so null can mark the constructor that takes no opponent.
     */
    private final Integer mOpponent;

    public CreateGameRequest(Context context, Session session, int opponentUserId) {
        super(context, HttpRequest.Method.GET);
        mSession = session;
        mOpponent = opponentUserId;
    }

    public CreateGameRequest(Context context, Session session) {
        super(context, HttpRequest.Method.GET);
        mSession = session;
        mOpponent = null;
    }
    
    @Override
    protected HttpRequestBuilder getHttpRequestBuilder() throws Exception {
        
        final HttpRequestBuilder request_builder = super.getHttpRequestBuilder();
        request_builder
            .setHeader("NNQ-Session", mSession.getId())
            .addParameter("action", "game.create");
        // Without an opponent, the opponent parameter is left out entirely instead of being sent
        // as empty or zero.
        if (mOpponent != null)
            request_builder
                .addParameter("opponent", mOpponent);
        return request_builder;
    
    }

}
