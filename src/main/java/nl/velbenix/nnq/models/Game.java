/*
 * Persists one match as an ORMLite row: both users, each side's score and factor, a coarse state,
 * a detailed substate, the current round and type, and foreign links to the per-round records and
 * singleplayer info, all loaded with the game through foreignAutoRefresh. getPlayerType maps a
 * user to side A or B by id. Callers then pass that PlayerType to getScore and to the round
 * classes' accessors to pick the matching _a or _b fields.
 */
package nl.velbenix.nnq.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Game
{

    public static enum Type
    {
        MULTIPLAYER, SINGLEPLAYER
    }


    public static enum State
    {
        PRE_GAME, PLAYING, FINISHED
    }


    public static enum Round
    {
        NONE, ROUND_A, ROUND_C, ROUND_D
    }


    public static enum Substate
    {
        LOOKING_FOR_PLAYER, WAIT_FOR_ACCEPT, SINGLEPLAYER_UNSTARTED, WAIT_FOR_BOTH, WAIT_FOR_A, WAIT_FOR_B, FINISHED, CANCELLED_A, CANCELLED_B, TIMED_OUT_A, TIMED_OUT_B, PLAYER_REFUSED, WON_A, WON_B
    }


    /**
     * Stored in column _id and assigned by the caller, not generated by the database.
     */
    @DatabaseField(columnName = "_id", id = true)
    public int         id;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
    public User        player_a;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, index = true)
    public User        player_b;

    @DatabaseField
    public Integer     factor_a;

    @DatabaseField
    public Integer     factor_b;

    @DatabaseField
    public Integer     score_a;

    @DatabaseField
    public Integer     score_b;

    @DatabaseField(index = true)
    public State       state;

    @DatabaseField(index = true)
    public Substate    substate;

    @DatabaseField(index = true)
    public Round       round;

    @DatabaseField(index = true)
    public Type        type;

    @DatabaseField
    public Integer     expire_time;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public GameRoundA round_a;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public GameRoundC round_c;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public GameRoundD round_d;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public SingleplayerInfo sp_game_info;


    /**
     * Any player type other than A, null included, reads B's fields.
     */
    public int getScore(PlayerType inPlayerType)
    {
        boolean isA = PlayerType.A.equals(inPlayerType);

        Integer score = isA ? score_a : score_b;
        Integer factor = isA ? factor_a : factor_b;

        // Both present multiplies them, e.g. score 12 with factor 2 gives 24. A missing factor
        // returns the raw score, and a missing score returns 0.
        if (score != null && factor != null)
        {
            return score.intValue() * factor.intValue();
        }
        else if (score != null)
        {
            return score.intValue();
        }
        else
        {
            return 0;
        }
    }


    /**
     * Matches on id only and checks A before B, so a user on both sides resolves to A. Throws when
     * the user is null or matches neither side.
     */
    public PlayerType getPlayerType(User inUser)
    {
        PlayerType type;
        if (inUser == null)
        {
            throw new RuntimeException("user is null");
        }
        else if (player_a != null && player_a.id == inUser.id)
        {
            type = PlayerType.A;
        }
        else if (player_b != null && player_b.id == inUser.id)
        {
            type = PlayerType.B;
        }
        else
        {
            throw new RuntimeException("player A or B is not defined");
        }

        return type;
    }

}
