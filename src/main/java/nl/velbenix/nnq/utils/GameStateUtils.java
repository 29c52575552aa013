package nl.velbenix.nnq.utils;

import android.util.Pair;

import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.models.RoundAction;

public class GameStateUtils
{
	/**
	 * Returns which round we should play or submit.  If we are not playing or in some other unexpected state,
	 * returns Game.Round.NONE.
	 */
	public static Game.Round getRoundToPlayOrSubmit(Game pGame, PlayerType pPlayerType)
	{
		return (!(Game.State.PLAYING.equals(pGame.state))) ? Game.Round.NONE :
				// With single player game info the current round is returned regardless of the substate
				(pGame.sp_game_info != null) ? pGame.round :
				( !isWaitingForPlayer(pGame, pPlayerType) ) ? Game.Round.NONE : pGame.round;
	}

	/**
	 * Returns whether or not the game is waiting for the specified player
	 */
	public static boolean isWaitingForPlayer(Game pGame, PlayerType pPlayerType)
	{
		boolean wait = false;

		// WAIT_FOR_BOTH counts as waiting for either player.
		if (Game.Substate.WAIT_FOR_BOTH.equals(pGame.substate) ||
			(Game.Substate.WAIT_FOR_A.equals(pGame.substate) && PlayerType.A.equals(pPlayerType)) ||
			(Game.Substate.WAIT_FOR_B.equals(pGame.substate) && PlayerType.B.equals(pPlayerType)))
		{
			wait = true;
		}

		return wait;
	}

	/**
	 * Returns what action to take for this player in the specified round.
	 * Return value consists of following pair:
	 * - The round
	 * - The action to take
	 * if game state is not recognized or player shouldn't do anything, non-action is returned
	 */
	public static Pair<Game.Round, RoundAction> getAction(Game pGame, PlayerType pPlayerType)
	{
		Game.Round round = getRoundToPlayOrSubmit(pGame, pPlayerType);
		Pair pair;

		if (Game.Round.NONE.equals(round))
		{
			pair = new Pair<Game.Round, RoundAction>(Game.Round.NONE, RoundAction.NONE);
		}
		else
		{
			// Check the status for the round (did we start it? did we finish it? etc.)
			RoundAction action = RoundUtils.getRoundAction(pGame, round, pPlayerType);
			pair = new Pair<Game.Round, RoundAction>(round, action);
		}

		return pair;
	}


}
