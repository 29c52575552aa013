/*
 * Computes each player's score, time left and hint penalties for rounds A, C and D from their
 * recorded plays and the point values in GameSettings. The per-play methods return -1 when that
 * player has no answer or time yet. The round-level methods pass that -1 on as soon as any play
 * yields it, so -1 means "not known yet", not a real score. GameScoreUtils.getScore combines the
 * round A, C and D results.
 */
package nl.velbenix.nnq.utils;

import nl.velbenix.nnq.models.GameRoundA;
import nl.velbenix.nnq.models.GameRoundAPlay;
import nl.velbenix.nnq.models.GameRoundC;
import nl.velbenix.nnq.models.GameRoundCPlay;
import nl.velbenix.nnq.models.GameRoundD;
import nl.velbenix.nnq.models.GameRoundDPlay;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.PlayerType;

public class RoundScoreUtils
{

	/**
	 * Returns -1 for a null round; an empty plays list gives 0.
	 */
	public static int getScore(GameSettings pSettings, GameRoundA pRound, PlayerType pPlayer)
	{
		int score = -1;

		if (pRound != null)
		{
			score = 0;

			for (GameRoundAPlay play : pRound.plays)
			{
				int question_score = getScore(pSettings, play, pPlayer);

				if (question_score >= 0)
				{
					score += question_score;
				}
				else
				{
					score = -1;
					break;
				}
			}
		}

		return score;
	}

	public static int getScore(GameSettings pSettings, GameRoundAPlay pPlay, PlayerType pPlayer)
	{
		int score = -1;

		GameRoundAPlay.Answer result = pPlay.getAnswer(pPlayer);

		if (!GameRoundAPlay.Answer.NONE.equals(result))
		{
			// Any answer other than RIGHT or NONE scores 0.
			score = GameRoundAPlay.Answer.RIGHT.equals(result) ? pSettings.round_a_points : 0;
		}

		return score;
	}

	public static float getTimeLeft(GameRoundA pRound, PlayerType pPlayer)
	{
		// Unlike getScore, pRound must not be null here. The result is the sum of the per-play
		// time left, or -1 if any play lacks a time.
		float time_left = 0f;

		for (GameRoundAPlay play : pRound.plays)
		{
			float question_time_left = getTimeLeft(play, pPlayer);

			if (question_time_left >= 0f)
			{
				time_left += question_time_left;
			}
			else
			{
				time_left = -1;
				break;
			}
		}

		return time_left;
	}

	public static float getTimeLeft(GameRoundAPlay pPlay, PlayerType pPlayer)
	{
		float time_left = -1f;

		// A null time for the player means the play has not been timed, reported as -1.
		Float value = PlayerType.A.equals(pPlayer) ? pPlay.time_a : pPlay.time_b;

		if (value != null)
		{
			time_left = value;
		}

		return time_left;
	}

	public static int getPenaltyPoints(GameSettings pSettings, GameRoundC pRound, PlayerType pPlayer)
	{
		int penalty_points = 0;

		for (GameRoundCPlay play : pRound.plays)
		{
			int score_gained = getPointsGained(pSettings, play, pPlayer);

			if (score_gained >= 0)
			{
				// In round C, hint penalties only apply to answers that gained points
				if (score_gained != 0)
				{
					int question_penalty_points = getPenaltyPoints(pSettings, play, pPlayer);
					if (question_penalty_points >= 0)
					{
						penalty_points += question_penalty_points;
					}
					else
					{
						penalty_points = -1;
						break;
					}
				}
			}
			else
			{
				penalty_points = -1;
				break;
			}
		}

		return penalty_points;
	}

	public static int getPenaltyPoints(GameSettings pSettings, GameRoundCPlay pPlay, PlayerType pPlayer)
	{
		int penalty_points = 0;

		float time_left = getTimeLeft(pPlay, pPlayer);

		// Without a recorded time the penalty is 0.
		if (!(time_left < 0f))
		{
			float time_taken = pSettings.round_c_time - time_left;
			int round_hint_maximum = 3;

			// Example: round_c_time 30, time left 12 and hint time 5 give 18 / 5 = 3.6, floored to
			// 3 hints, and a hint penalty of 10 makes the penalty 30; 22 taken would give 4,
			// capped to 3 below.
			int num_hints = (int) Math.floor((double) time_taken / pSettings.round_c_hint_time);
			// The count is clamped to 0..3, so time left above round_c_time gives 0 hints. A zero
			// hint time makes the quotient infinite, which clamps to 3, or NaN, which casts to 0,
			// when no time was taken.
			int num_hints_required = Math.min(round_hint_maximum, Math.max(0, num_hints));


			penalty_points = pSettings.round_c_hint_penalty * num_hints_required;
		}

		return penalty_points;
	}


	public static float getTimeLeft(GameRoundC pRound, PlayerType pPlayer)
	{
		float time_left = 0f;

		for (GameRoundCPlay play : pRound.plays)
		{
			float question_time_left = getTimeLeft(play, pPlayer);

			if (question_time_left >= 0f)
			{
				time_left += question_time_left;
			}
			else
			{
				time_left = -1;
				break;
			}
		}

		return time_left;
	}

	public static float getTimeLeft(GameRoundCPlay pPlay, PlayerType pPlayer)
	{
		float time_left = -1f;

		Float value = PlayerType.A.equals(pPlayer) ? pPlay.time_a : pPlay.time_b;

		if (value != null)
		{
			time_left = value;
		}

		return time_left;
	}

	public static int getScore(GameSettings pSettings, GameRoundC pRound, PlayerType pPlayer)
	{
		int score = -1;

		if (pRound != null)
		{
			score = 0;

			for (GameRoundCPlay play : pRound.plays)
			{
				int play_score = getScore(pSettings, play, pPlayer);

				if (play_score >= 0)
				{
					score += play_score;
				}
				else
				{
					score = -1;
					break;
				}
			}
		}

		return score;
	}

	public static int getScore(GameSettings pSettings, GameRoundCPlay pPlay, PlayerType pPlayer)
	{
		int score = -1;

		int points_gained = getPointsGained(pSettings, pPlay, pPlayer);

		if (points_gained >= 0)
		{
			// Negative penalties count as 0, and the score is floored at 0: 50 points gained with
			// a 60-point penalty yields 0, not -10.
			int penalty_points = Math.max(0, getPenaltyPoints(pSettings, pPlay, pPlayer));
			score = Math.max(0, points_gained - penalty_points);
		}

		return score;
	}

	public static int getPointsGained(GameSettings pSettings, GameRoundC pRound, PlayerType pPlayer)
	{
		// pRound must not be null; any unanswered play makes the result -1.
		int score = 0;

		for (GameRoundCPlay play : pRound.plays)
		{
			int question_score = getPointsGained(pSettings, play, pPlayer);

			if (question_score >= 0)
			{
				score += question_score;
			}
			else
			{
				score = -1;
				break;
			}
		}

		return score;
	}

	public static int getPointsGained(GameSettings pSettings, GameRoundCPlay pPlay, PlayerType pPlayer)
	{
		int score = -1;

		GameRoundCPlay.Answer result = pPlay.getAnswerResult(pPlayer);

		if (!(GameRoundCPlay.Answer.NONE.equals(result)))
		{
			score = GameRoundCPlay.Answer.RIGHT.equals(result) ? pSettings.round_c_points : 0;
		}

		return score;
	}

	public static int getScore(GameSettings pSettings, GameRoundD pRound, PlayerType pPlayer)
	{
		int score = -1;

		if (pRound != null)
		{
			int score_gain = 0;
			int score_loss = 0;

			for (GameRoundDPlay play : pRound.plays)
			{
				GameRoundDPlay.Answer result = play.getAnswerResult(pPlayer);

				// An unanswered play means the score can't be determined yet
				if (!GameRoundDPlay.Answer.NONE.equals(result))
				{
					if (GameRoundDPlay.Answer.RIGHT.equals(result))
					{
						score_gain += pSettings.round_d_points;
					}
					else if (GameRoundDPlay.Answer.WRONG.equals(result))
					{
						score_loss += pSettings.round_d_penalty;
					}
				}
				else
				{
					return -1;
				}
			}

			// The score is floored at 1. With round_d_points 2 and round_d_penalty 1, three right
			// and two wrong give 6 - 2 = 4, while one right and three wrong give 2 - 3 = -1,
			// raised to 1. An empty plays list also gives 1. GameScoreUtils.getScore multiplies
			// the A plus C total by this value, so the floor keeps that total from being zeroed or
			// negated.
			score = Math.max(1, score_gain - score_loss);
		}

		return score;
	}
}
