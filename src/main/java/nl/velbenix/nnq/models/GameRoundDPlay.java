/*
 * Stores one round-D question with its expected answer and, for each player, the submitted text
 * and its Answer result. Unlike round C, times are kept on the parent GameRoundD rather than per
 * play.
 */
package nl.velbenix.nnq.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class GameRoundDPlay extends BaseDaoEnabled<GameRoundDPlay, Integer>
{

    public static enum Answer
    {
        NONE, RIGHT, WRONG, PASS, TIMEOUT, QUIT
    }

    @DatabaseField(id = true)
    public int    id;

    @DatabaseField
    public String question;

    @DatabaseField(foreign = true)
    protected GameRoundD round_d;

    @DatabaseField
    public Answer answer_a_result;

    @DatabaseField
    public Answer answer_b_result;

    @DatabaseField
    public String answer;
    
    @DatabaseField
    public String answer_a;
    
    @DatabaseField
    public String answer_b;    


    /**
     * A null result reads as NONE. A non-A player type, null included, reads B.
     */
    public Answer getAnswerResult(PlayerType inPlayerType)
    {
        return (PlayerType.A.equals(inPlayerType)) ? ((answer_a_result != null) ? answer_a_result : Answer.NONE) : ((answer_b_result != null) ? answer_b_result : Answer.NONE);
    }


    /**
     * Missing text reads as an empty string.
     */
    public String getAnswer(PlayerType inPlayerType)
    {
        return (PlayerType.A.equals(inPlayerType)) ? ((answer_a != null) ? answer_a : "") : ((answer_b != null) ? answer_b : "");
    }


    /**
     * Sets result and text together for side A or B; any other value leaves both untouched.
     */
    public void setAnswer(PlayerType inPlayerType, Answer inAnswer, String inText)
    {
        if (PlayerType.A.equals(inPlayerType))
        {
            answer_a_result = inAnswer;
            answer_a = inText;
        }
        else if (PlayerType.B.equals(inPlayerType))
        {
            answer_b_result = inAnswer;
            answer_b = inText;
        }
    }
}
