/*
 * Records one round-C play: the given letters, the expected answer and four hints, and for each
 * player the submitted text, its Answer result and the elapsed time. Each side's three fields are
 * read through the getters below and written together by setAnswer.
 */
package nl.velbenix.nnq.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class GameRoundCPlay extends BaseDaoEnabled<GameRoundCPlay, Integer>
{

    public static enum Answer
    {
        NONE, RIGHT, WRONG, PASS, TIMEOUT, QUIT
    }

    @DatabaseField(id = true)
    public int            id;

    @DatabaseField(foreign = true)
    protected GameRoundC  round_c;

    /**
     * The _result fields hold the verdict, while answer_a and answer_b hold the raw submitted
     * text.
     */
    @DatabaseField
    public Answer         answer_a_result;

    @DatabaseField
    public Answer         answer_b_result;

    @DatabaseField
    public String         letters;

    @DatabaseField
    public String         answer;
    
    @DatabaseField
    public String         answer_a;
    
    @DatabaseField
    public String         answer_b;    

    @DatabaseField
    public String         hint_1;

    @DatabaseField
    public String         hint_2;

    @DatabaseField
    public String         hint_3;

    @DatabaseField
    public String         hint_4;
    
    @DatabaseField
    public Float          time_a;

    @DatabaseField
    public Float          time_b;

    @DatabaseField
    public boolean        play_started;


    /**
     * A null result reads as NONE. A non-A player type, null included, reads B.
     */
    public Answer getAnswerResult(PlayerType inPlayerType)
    {
        return (PlayerType.A.equals(inPlayerType)) ? ((answer_a_result != null) ? answer_a_result : Answer.NONE) : ((answer_b_result != null) ? answer_b_result : Answer.NONE);
    }

    
    /**
     * Unboxes the recorded Float and gives 0 when none is set.
     */
    public float getTime(PlayerType inPlayerType)
    {
        return (PlayerType.A.equals(inPlayerType)) ? ((time_a != null) ? time_a : 0) : ((time_b != null) ? time_b : 0);
    }

    
    /**
     * Missing text reads as an empty string, never null.
     */
    public String getAnswer(PlayerType inPlayerType)
    {
        return (PlayerType.A.equals(inPlayerType)) ? ((answer_a != null) ? answer_a : "") : ((answer_b != null) ? answer_b : "");
    }


    /**
     * Writes result, text and time in one call so a side's three fields stay in step. A type other
     * than A or B leaves the row untouched, and play_started is not changed.
     */
    public void setAnswer(PlayerType inPlayerType, Answer inAnswer, String inText, float inElapsedTime)
    {
        if (PlayerType.A.equals(inPlayerType))
        {
            answer_a_result = inAnswer;
            answer_a = inText;
            time_a = inElapsedTime;
        }
        else if (PlayerType.B.equals(inPlayerType))
        {
            answer_b_result = inAnswer;
            answer_b = inText;
            time_b = inElapsedTime;
        }
    }
}
