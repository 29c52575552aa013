/*
 * Submits one player's round A answers by POST with a JSON body. createJSONObject builds {action,
 * round_a:{id, plays:[...]}} from the plays list. getHttpRequestBuilder serialises that JSON into
 * the request entity on top of the common parameters and the session header. Unlike the GET
 * requests, the action travels inside the body rather than as a query parameter, and only the
 * caller's side is written, with keys ending in a or b.
 */
package nl.velbenix.nnq.rest.requests.game;

import android.content.Context;

import java.util.List;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.models.GameRoundAPlay;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.rest.NnqRestRequest;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnswerRoundARequest extends NnqRestRequest {
    
    private static final Logger sLogger = LoggerFactory.getLogger(AnswerRoundARequest.class);
    private final Session mSession;
    private final int mRoundId;
    private final List<GameRoundAPlay> mPlays;
    private final PlayerType mPlayerType;

    public AnswerRoundARequest(Context context, Session session, int roundId, List<GameRoundAPlay> plays, PlayerType playerType) {
        super(context, HttpRequest.Method.POST);
        mSession = session;
        mRoundId = roundId;
        mPlays = plays;
        mPlayerType = playerType;
    }
    
    private JSONObject createJSONObject() throws JSONException {

        // Any player type other than A, null included, is written as player b.
        final boolean is_player_a = PlayerType.A.equals(mPlayerType);
        final String player_letter = is_player_a ? "a" : "b";
        
        final JSONObject root_node = new JSONObject();
        final JSONObject round_node = new JSONObject();
        root_node.put("action", "game.answerRoundA");
        root_node.put("round_a", round_node);
        round_node.put("id", mRoundId);
                
        final JSONArray plays = new JSONArray();
        // The plays array keeps the list's order; an empty list sends an empty array, and a null
        // list throws here.
        for (GameRoundAPlay play : mPlays) {
            
            final JSONObject play_node = new JSONObject();
            GameRoundAPlay.Answer answer = play.getAnswer(mPlayerType);
            // A play still at NONE is logged and submitted as QUIT, so NONE is never sent.
            if (GameRoundAPlay.Answer.NONE.equals(answer)) {
                sLogger.error("answer was NONE while submitting play item for Round D");
                answer = GameRoundAPlay.Answer.QUIT;
            }
            final float time_left = play.getTime(mPlayerType);
            
            play_node.put("id", play.id);
            // Keys depend on the player, so player B gives answer_b and time_b, and the answer is
            // sent as the enum's toString value.
            play_node.put(String.format("answer_%s", player_letter), answer.toString());
            play_node.put(String.format("time_%s", player_letter), time_left);
            plays.put(play_node);
            
        }
        round_node.put("plays", plays);

        return root_node;
        
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder() throws Exception {
        
        // Create request
        final String json_string = createJSONObject().toString();
        final HttpEntity http_entity = new StringEntity(json_string);
        
        // Content-type is set to application/json explicitly, because the entity is built from a
        // plain string.
        return super
            .getHttpRequestBuilder()
                .setHeader("NNQ-Session", mSession.getId())
                .setHeader("Content-type", "application/json")
                .setEntity(http_entity);
        
    }

}
