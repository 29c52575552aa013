/*
 * Represents one round-D instance: its eagerly loaded GameRoundDPlay rows, one elapsed time per
 * player for the whole round, and a started flag. The timing lives here rather than on each play.
 */
package nl.velbenix.nnq.models;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class GameRoundD extends BaseDaoEnabled<GameRoundD, Integer>
{

    @DatabaseField(id = true)
    public int id;

    @ForeignCollectionField(eager = true)
    public ForeignCollection<GameRoundDPlay> plays;

    @DatabaseField
    public Float                             time_a;

    @DatabaseField
    public Float                             time_b;
    
    @DatabaseField
    public boolean                           round_started = false;

    /**
     * The ternary promotes to float, so the result is never null; a missing time gives 0.0.
     */
    public Float getTime(PlayerType inPlayerType)
    {
        return (PlayerType.A.equals(inPlayerType)) ? ((time_a != null) ? time_a : 0) : ((time_b != null) ? time_b : 0);
    }

    /**
     * A player type other than A or B changes nothing.
     */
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
