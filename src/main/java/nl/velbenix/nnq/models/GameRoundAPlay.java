/*
 * Stores one question with a right option and three wrong ones, plus each player's chosen Answer
 * and elapsed time, linked back to its GameRoundA. Extending BaseDaoEnabled gives the object
 * create, update and refresh through its DAO.
 */
package nl.velbenix.nnq.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class GameRoundAPlay extends BaseDaoEnabled<GameRoundAPlay, Integer>
{

    public static enum Answer
    {
        NONE, RIGHT, WRONG_1, WRONG_2, WRONG_3, TIMEOUT,QUIT
    }

    @DatabaseField(id = true)
    public int     id;

    /**
     * Not auto-refreshed, so on load only the round's id is filled in.
     */
    @DatabaseField(foreign = true)
    protected GameRoundA round_a;

    @DatabaseField
    public Answer  answer_a;

    @DatabaseField
    public Answer  answer_b;

    @DatabaseField
    public Float   time_a;

    @DatabaseField
    public Float   time_b;

    @DatabaseField
    public String  question;

    @DatabaseField
    public String  right;

    @DatabaseField
    public String  wrong_1;

    @DatabaseField
    public String  wrong_2;

    @DatabaseField
    public String  wrong_3;
    
    @DatabaseField
    public boolean play_started = false;
    
    /**
     * An unset answer reads as NONE. A non-A player type, null included, reads B.
     */
    public Answer getAnswer(PlayerType inPlayerType)
    {
        return (PlayerType.A.equals(inPlayerType)) ? ((answer_a != null) ? answer_a : Answer.NONE) : ((answer_b != null) ? answer_b : Answer.NONE);
    }
    
    /**
     * A missing time unboxes as 0, which looks the same as a recorded 0.
     */
    public float getTime(PlayerType inPlayerType)
    {
        return (PlayerType.A.equals(inPlayerType)) ? ((time_a != null) ? time_a : 0) : ((time_b != null) ? time_b : 0);
    }

    /**
     * Unlike the getters, a null player type changes nothing here. The change stays in memory
     * until the row is saved.
     */
    public void setAnswer(PlayerType inPlayerType, Answer inAnswer)
    {
        if (PlayerType.A.equals(inPlayerType))
        {
            answer_a = inAnswer;
        }
        else if (PlayerType.B.equals(inPlayerType))
        {
            answer_b = inAnswer;
        }
    }

    public void setTime(PlayerType inPlayerType, float inTime)
    {
        if (PlayerType.A.equals(inPlayerType))
        {
            time_a = inTime;
        }
        else if (PlayerType.B.equals(inPlayerType))
        {
            time_b = inTime;
        }
    }
}
