/*
 * Submits one player's round C answers by POST as the JSON body {action: game.answerRoundC,
 * round_c:{id, plays:[...]}}. createJSONObject builds the body, and getHttpRequestBuilder attaches
 * it after the common parameters and the session header. Each play carries both the typed answer
 * text and a separate result enum, whereas round A sends only the enum.
 */
package nl.velbenix.nnq.rest.requests.game;

import android.content.Context;

import java.util.List;

import nl.obrorex.codex.http.httprequest.HttpRequest;
import nl.obrorex.codex.http.httprequest.HttpRequestBuilder;
import nl.obrorex.codex.security.session.Session;
import nl.velbenix.nnq.models.GameRoundCPlay;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.rest.NnqRestRequest;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnswerRoundCRequest extends NnqRestRequest {

    private static final Logger sLogger = LoggerFactory.getLogger(AnswerRoundCRequest.class);
    private final Session mSession;
    private final int mRoundId;
    private final List<GameRoundCPlay> mPlays;
    private final PlayerType mPlayerType;

    public AnswerRoundCRequest(Context context, Session session, int roundId, List<GameRoundCPlay> plays, PlayerType playerType) {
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
        root_node.put("action", "game.answerRoundC");
        root_node.put("round_c", round_node);
        round_node.put("id", mRoundId);
                
        // Plays are written in list order; an empty list sends an empty array, and a null list
        // throws.
        final JSONArray plays = new JSONArray();
        for (GameRoundCPlay play : mPlays) {
            
            final JSONObject play_node = new JSONObject();
            // The text is written as returned, and if it is null, JSONObject.put leaves the answer
            // key out instead of storing null.
            final String answer_text = play.getAnswer(mPlayerType);
            GameRoundCPlay.Answer answer_result = play.getAnswerResult(mPlayerType);
            // A NONE result is logged and replaced by QUIT before sending, while the answer text
            // itself is left as it is.
            if (GameRoundCPlay.Answer.NONE.equals(answer_result)) {
                sLogger.error("answer was NONE while submitting play item for Round D");
                answer_result = GameRoundCPlay.Answer.QUIT;
            }
            final float time_left = play.getTime(mPlayerType);
            
            play_node.put("id", play.id);
            play_node.put(String.format("answer_%s", player_letter), answer_text);
            // For player B this gives the keys answer_b, answer_b_result and time_b; for player A
            // the same keys end in a.
            play_node.put(String.format("answer_%s_result", player_letter), answer_result.toString());
            play_node.put(String.format("time_%s", player_letter), time_left);
            plays.put(play_node);
            
        }
        round_node.put("plays", plays); // Note plural

        return root_node;
        
    }

    @Override
    protected HttpRequestBuilder getHttpRequestBuilder() throws Exception {
        
        // Create request
        final String json_string = createJSONObject().toString();
        // The body is encoded as UTF-8, so answer text with non-ASCII characters is sent intact.
        final HttpEntity http_entity = new StringEntity(json_string, "UTF-8");
        
        return super
            .getHttpRequestBuilder()
                .setHeader("NNQ-Session", mSession.getId())
                .setHeader("Content-type", "application/json")
                .setEntity(http_entity);
        
    }

}
