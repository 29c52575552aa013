/*
 * Turns round scores, time left, penalty points and gained points from RoundScoreUtils into
 * display strings. Every method shows sUnknown when the round is null or the computed value is the
 * -1 sentinel. The three score methods share one rule: a player's own score is shown once it is
 * known, but the opponent's score is shown only when the current user's score is known too.
 */
package nl.velbenix.nnq.utils.localization;

import nl.velbenix.nnq.models.GameRoundA;
import nl.velbenix.nnq.models.GameRoundC;
import nl.velbenix.nnq.models.GameRoundD;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.utils.RoundScoreUtils;

public class RoundLocalizer {

    /**
     * Placeholder text for any value that cannot be determined.
     */
    public final static String sUnknown = "?";


    /**
     * playerType is the side whose score is shown, and correspondsWithCurrentUser says whether
     * that side is the viewer. When it is not, the viewer is the opposite side. For example, with
     * playerType B and the viewer's score still -1, the result is "?" even if B already has
     * points.
     */
    public static String getRoundAScore(GameSettings gameSettings, GameRoundA round, PlayerType playerType, boolean correspondsWithCurrentUser) {
        if(round == null) {
            return sUnknown;
        }

        String return_value;

        if(correspondsWithCurrentUser) {
            int answer = RoundScoreUtils.getScore(gameSettings, round, playerType);
            return_value = answer == -1 ? sUnknown : Integer.toString(answer);
        } else {
            // Takes the viewer's side as the opposite of playerType: A maps to B, and every other
            // value maps to A.
            PlayerType current_user = PlayerType.A.equals(playerType) ? PlayerType.B : PlayerType.A;
            int other_player_points = RoundScoreUtils.getScore(gameSettings, round, playerType);
            int current_player_points = RoundScoreUtils.getScore(gameSettings, round, current_user);

            return_value = current_player_points == -1 || other_player_points == -1
                    ? sUnknown
                    : Integer.toString(other_player_points);
        }

        return return_value;
    }

    /**
     * Time left arrives as float seconds, with -1 meaning unknown, and is shown as m:ss; for
     * example, 59.2 rounds up to 60 and gives "1:00".
     */
    public static String getRoundATimeLeft(GameRoundA round, PlayerType playerType) {
        if(round == null) {
            return sUnknown;
        }
        float time_left = RoundScoreUtils.getTimeLeft(round, playerType);
        return time_left == -1 ? sUnknown : DateLocalizer.getFromSeconds(time_left);
    }

    /**
     * Non-zero penalties get a leading minus, so 3 becomes "-3". Zero prints as "0", and -1 means
     * unknown.
     */
    public static String getRoundCPenaltyPoints(GameSettings gameSettings, GameRoundC round, PlayerType playerType) {
        if(round == null) {
            return sUnknown;
        }
        int penalty_points = RoundScoreUtils.getPenaltyPoints(gameSettings, round, playerType);
        if(penalty_points == 0) {
            return "0";
        } else if(penalty_points == -1) {
            return sUnknown;
        } else {
            return String.format("-%d", penalty_points);
        }
    }

    /**
     * Same formatting as getRoundATimeLeft, applied to round C.
     */
    public static String getRoundCTimeLeft(GameRoundC round, PlayerType playerType) {
        if(round == null) {
            return sUnknown;
        }
        float time_left = RoundScoreUtils.getTimeLeft(round, playerType);
        return time_left == -1 ? sUnknown : DateLocalizer.getFromSeconds(time_left);
    }

    /**
     * Same visibility rule as getRoundAScore, applied to round C scores.
     */
    public static String getRoundCScore(GameSettings gameSettings, GameRoundC round, PlayerType playerType, boolean correspondsWithCurrentUser) {
        if(round == null) {
            return sUnknown;
        }

        String return_value;

        if(correspondsWithCurrentUser) {
            int answer = RoundScoreUtils.getScore(gameSettings, round, playerType);
            return_value = answer == -1 ? sUnknown : Integer.toString(answer);
        } else {
            PlayerType current_user = PlayerType.A.equals(playerType) ? PlayerType.B : PlayerType.A;
            int other_player_points = RoundScoreUtils.getScore(gameSettings, round, playerType);
            int current_player_points = RoundScoreUtils.getScore(gameSettings, round, current_user);

            return_value = current_player_points == -1 || other_player_points == -1
                    ? sUnknown
                    : Integer.toString(other_player_points);
        }

        return return_value;
    }

    /**
     * Gained points are not hidden from the viewer; only the -1 sentinel turns into "?".
     */
    public static String getRoundCPointsGained(GameSettings gameSettings, GameRoundC round, PlayerType playerType) {
        if(round == null) {
            return sUnknown;
        }
        int points_gained = RoundScoreUtils.getPointsGained(gameSettings, round, playerType);
        return points_gained == -1 ? sUnknown : Integer.toString(points_gained);
    }

    /**
     * Same visibility rule as getRoundAScore, applied to round D scores.
     */
    public static String getRoundDScore(GameSettings gameSettings, GameRoundD round, PlayerType playerType, boolean correspondsWithCurrentUser) {
        if(round == null) {
            return sUnknown;
        }

        String return_value;

        if(correspondsWithCurrentUser) {
            int answer = RoundScoreUtils.getScore(gameSettings, round, playerType);
            return_value = answer == -1 ? sUnknown : Integer.toString(answer);
        } else {
            PlayerType current_user = PlayerType.A.equals(playerType) ? PlayerType.B : PlayerType.A;
            int other_player_points = RoundScoreUtils.getScore(gameSettings, round, playerType);
            int current_player_points = RoundScoreUtils.getScore(gameSettings, round, current_user);

            return_value = current_player_points == -1 || other_player_points == -1
                    ? sUnknown
                    : Integer.toString(other_player_points);
        }

        return return_value;
    }
}
