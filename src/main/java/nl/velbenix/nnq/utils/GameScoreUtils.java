package nl.velbenix.nnq.utils;

import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.PlayerType;

public class GameScoreUtils
{
	/**
	 * Returns whether or not the player has finished the specified round
	 */
	public static boolean hasFinishedRound(Game pGame, Game.Round pRound, PlayerType pPlayer)
	{
		boolean has_finished = false;

		if (pGame.round != Game.Round.NONE && pRound != Game.Round.NONE)
		{
			int current_round_idx = pGame.round.ordinal();
			int desired_round_idx = pRound.ordinal();

			if (current_round_idx >= desired_round_idx)
			{
				if (current_round_idx > desired_round_idx)
				{
					// Whatever the substate is, if the round is after the desired round, the player has finished it
					has_finished = true;
				}
				else
				{
					if (Game.Substate.FINISHED == pGame.substate ||
						(Game.Substate.WAIT_FOR_A == pGame.substate && PlayerType.B == pPlayer) ||
						(Game.Substate.WAIT_FOR_B == pGame.substate && PlayerType.A == pPlayer))
					{
						has_finished = true;
					}
				}
			}
		}

		return has_finished;
	}

	/**
	 * Returns the score of a player in the specified game
	 * @param pPlayer		The player whose score we want
	 * @param pLocalPlayer	Is this the local player or not?
	 * @return				The score of the player
	 */
	public static int getScore(GameSettings pSettings, Game pGame, PlayerType pPlayer, boolean pLocalPlayer)
	{
		PlayerType local_player;
		PlayerType remote_player;
		PlayerType opponent = PlayerType.A.equals(pPlayer) ? PlayerType.B : PlayerType.A;

		if (pLocalPlayer)
		{
			local_player = pPlayer;
			remote_player = opponent;
		}
		else
		{
			local_player = opponent;
			remote_player = pPlayer;
		}

		// The remote score is only looked up when the local player's score for that round is
		// known, so an opponent's result stays hidden until the local player has one.
		int round_a_score_local = RoundScoreUtils.getScore(pSettings, pGame.round_a, local_player);
		int round_a_score_remote = round_a_score_local != -1 ? RoundScoreUtils.getScore(pSettings, pGame.round_a, remote_player) : -1;

		int round_c_score_local = RoundScoreUtils.getScore(pSettings, pGame.round_c, local_player);
		int round_c_score_remote = round_c_score_local != -1 ? RoundScoreUtils.getScore(pSettings, pGame.round_c, remote_player) : -1;

		int round_d_score_local = RoundScoreUtils.getScore(pSettings, pGame.round_d, local_player);
		int round_d_score_remote = round_d_score_local != -1 ? RoundScoreUtils.getScore(pSettings, pGame.round_d, remote_player) : -1;

		int round_a_score = pLocalPlayer ? round_a_score_local : round_a_score_remote;
		int round_c_score = pLocalPlayer ? round_c_score_local : round_c_score_remote;
		int round_d_score = pLocalPlayer ? round_d_score_local : round_d_score_remote;

		int score = 0;

		if (round_a_score != -1)
		{
			score += round_a_score;

			if (round_c_score != -1)
			{
				score += round_c_score;

				if (round_d_score != -1)
				{
					score *= round_d_score;
				}
			}
		}

		return score;
	}
}
