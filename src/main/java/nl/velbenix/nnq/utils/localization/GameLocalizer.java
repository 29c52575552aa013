/*
 * Maps a Game's state, substate, type and round to Android string resource ids for status and
 * round texts. getGameStatus picks the single-player or the multiplayer rules by game type, and
 * its Context overload resolves the chosen id to text. Cases without their own text fall back to
 * the generic state message, and any round other than A, C or D falls back to the app name.
 */
package nl.velbenix.nnq.utils.localization;

import android.content.Context;

import nl.velbenix.nnq.R;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.User;

public class GameLocalizer {

    /**
     * Returns a resource id, not text, and also serves as the status shown while a game is being
     * played.
     */
    public static int getRoundName(Game.Round round) {
        switch(round) {
            case ROUND_A:
                return R.string.round_a_name;
            case ROUND_C:
                return R.string.round_c_name;
            case ROUND_D:
                return R.string.round_d_name;
            default:
                return R.string.app_name;
        }
    }

    /**
     * States and substates without a case of their own keep the generic message. An example is a
     * FINISHED game whose substate is neither TIMED_OUT_A nor CANCELLED_A. In the FINISHED case
     * the substate must be non-null, because switching on a null enum throws a
     * NullPointerException.
     */
    private static int getGameStatusSingleplayer(Game game) {
        int res = R.string.game_state_generic_message;
        Game.State state = game.state;
        Game.Substate substate = game.substate;
        switch (state) {
            case PRE_GAME:
                res = R.string.game_state_single_player_unstarted;
                break;
            case PLAYING:
                res = getRoundName(game.round);
                break;
            case FINISHED:
                switch(substate) {
                    case TIMED_OUT_A:
                        res = R.string.game_state_timed_out;
                        break;
                    case CANCELLED_A:
                        res = R.string.game_state_cancelled;
                        break;
                }
                break;
        }

        return res;
    }

    /**
     * The outcome text depends on the given user's side, found by comparing ids with player_a. For
     * WON_A, a user who is not player_a gets the lost text. The side that cancelled or timed out
     * loses, so the other side gets the won text. PRE_GAME and FINISHED need a non-null substate
     * for the same reason as in the single-player rules.
     */
    private static int getGameStatusMultiplayer(User player, Game game) {
        int res = R.string.game_state_generic_message;
        int playerIsWinner = R.string.game_state_won;
        int playerIsLoser = R.string.game_state_lost;

        Game.State state = game.state;
        Game.Substate substate = game.substate;
        switch (state) {
            case PRE_GAME:
                switch (substate) {
                    case LOOKING_FOR_PLAYER:
                        res = R.string.game_state_looking_for_player;
                        break;
                    case WAIT_FOR_ACCEPT:
                        res = R.string.game_state_wait_for_accept;
                        break;
                }
                break;
            case PLAYING:
                res = getRoundName(game.round);
                break;
            case FINISHED:
                switch (substate) {
                    case WON_A:
                        res = game.player_a.id != player.id ? playerIsLoser : playerIsWinner;
                        break;
                    case WON_B:
                        res = game.player_a.id != player.id ? playerIsWinner : playerIsLoser;
                        break;
                    case CANCELLED_A:
                        res = game.player_a.id != player.id ? playerIsWinner : playerIsLoser;
                        break;
                    case CANCELLED_B:
                        res = game.player_a.id != player.id ? playerIsLoser : playerIsWinner;
                        break;
                    case TIMED_OUT_A:
                        // A time-out, like a cancel, makes the other player the winner.
                        res = game.player_a.id != player.id ? playerIsWinner : playerIsLoser;
                        break;
                    // This case compares with player_b, so a user who is not player_b gets the won
                    // text.
                    case TIMED_OUT_B:
                        res = game.player_b.id != player.id ? playerIsWinner : playerIsLoser;
                        break;
                    case PLAYER_REFUSED:
                        res = R.string.game_state_invitation_refused;
                        break;
                }
                break;
        }
        return res;
    }

    /**
     * Any type other than SINGLEPLAYER, including null, goes through the multiplayer rules.
     */
    public static int getGameStatus(User player, Game game) {
        return Game.Type.SINGLEPLAYER.equals(game.type)
                ? getGameStatusSingleplayer(game)
                : getGameStatusMultiplayer(player, game);
    }

    /**
     * Resolves the resource id chosen by getGameStatus to localized text through the given
     * context.
     */
    public static String getGameStatus(Context context, User player, Game game) {
        int text_resource_id = getGameStatus(player, game);
        return context.getString(text_resource_id);
    }

    /**
     * Uses the same fallback to the app name as getRoundName.
     */
    public static int getRoundExplanationTitle(Game.Round round) {
        switch(round) {
            case ROUND_A:
                return R.string.round_a_explanation_title;
            case ROUND_C:
                return R.string.round_c_explanation_title;
            case ROUND_D:
                return R.string.round_d_explanation_title;
            default:
                return R.string.app_name;
        }
    }

    /**
     * Body text counterpart of getRoundExplanationTitle, with the same fallback.
     */
    public static int getRoundExplanationBody(Game.Round round) {
        switch(round) {
            case ROUND_A:
                return R.string.round_a_explanation_body;
            case ROUND_C:
                return R.string.round_c_explanation_body;
            case ROUND_D:
                return R.string.round_d_explanation_body;
            default:
                return R.string.app_name;
        }
    }

}
