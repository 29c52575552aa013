/*
 * Shows the round C results of a multiplayer game, taken from the game activity. updateViews
 * checks the game type and round C data, then rebuilds one score row per play in order. It then
 * fills four stats per player: points gained, penalty points, time left and score, with player A
 * on the left and B on the right. Once the game is finished or the local player's round C action
 * is not PLAY, tapping a row shows the play's four hints and its answer.
 */
package nl.velbenix.nnq.fragments.game.round;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameRoundCPlay;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.models.RoundAction;
import nl.velbenix.nnq.utils.RoundUtils;
import nl.velbenix.nnq.utils.localization.RoundLocalizer;
import nl.velbenix.nnq.views.MultiplayerScoreView;
import nl.velbenix.nnq.views.MultiplayerScoreView_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_round_score_c_multiplayer)
public class RoundScoreCMultiplayerFragment extends RoundScoreFragment
{
	/**
	 * The left ids hold player A's values and the right ids hold player B's, whoever is local.
	 */
	@ViewById(R.id.points_gained_left) protected TextView mPointsGainedA;
	@ViewById(R.id.points_gained_right) protected TextView mPointsGainedB;
	@ViewById(R.id.penalty_points_left) protected TextView mPenaltyPointsA;
	@ViewById(R.id.penalty_points_right) protected TextView mPenaltyPointsB;
	@ViewById(R.id.time_left) protected TextView mTimeA;
	@ViewById(R.id.time_right) protected TextView mTimeB;
	@ViewById(R.id.score_left) protected TextView mScoreA;
	@ViewById(R.id.score_right) protected TextView mScoreB;
	@ViewById(R.id.score_container) protected LinearLayout mScoreContainer;

	@Override protected void updateViews() 
	{
		Game game = getGameActivity().getGame();
		if (!Game.Type.MULTIPLAYER.equals(game.type) || null == game.round_c || null == game.round_c.plays) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
			// The return matters: finish() does not end this method, and the loop would otherwise
			// read a null plays list.
			return;
		}
		
		PlayerType local_player = getGameActivity().getPlayerType();
		RoundAction round_action = RoundUtils.getRoundAction(game, Game.Round.ROUND_C, local_player);
		// The ternary binds last, so the flag is false only while the game is unfinished and the
		// local player's round C action is PLAY.
		final boolean has_played = !Game.State.FINISHED.equals(game.state) && RoundAction.PLAY.equals(round_action) ? 
			false : true;
		
		// Questions
		mScoreContainer.removeAllViews();
		// The container was just cleared, so a repeated call does not stack rows; question numbers
		// start at 1.
		int question_index = 1;
		for (final GameRoundCPlay play_data : game.round_c.plays) 
		{
			final int finalQuestionIndex = question_index++;
			
			MultiplayerScoreView view = MultiplayerScoreView_.build(getActivity());
			view.setContent(String.format("Vraag %d", finalQuestionIndex), play_data);		
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// The bottom margin here is a raw 1 pixel, not converted from dips.
			params.setMargins(0, 0, 0, 1);
			view.setLayoutParams(params);
			
			if (has_played) {
				view.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						String title = String.format("Vraag %d", finalQuestionIndex);
						// For hints a, b, c, d and answer x, the message is the four hints
						// separated by comma and space, then a blank line, then the answer label
						// and x.
						String msg = String.format("%s, %s, %s, %s\n\nAntwoord: %s", play_data.hint_1, play_data.hint_2, play_data.hint_3, play_data.hint_4, play_data.answer);
						Dialogs.create(getActivity(), msg)
							.setTitle(title)
							.show();
					}
				});	
			}
			
			mScoreContainer.addView(view);
		}
		
		// Stats
		GameSettings settings = getGameActivity().getGameSettings();
		boolean local_is_a = PlayerType.A.equals(local_player);
		
		String points_gained_a = RoundLocalizer.getRoundCPointsGained(settings, game.round_c, PlayerType.A);
		String points_gained_b = RoundLocalizer.getRoundCPointsGained(settings, game.round_c, PlayerType.B);
		String penalty_points_a = RoundLocalizer.getRoundCPenaltyPoints(settings, game.round_c, PlayerType.A);
		String penalty_points_b = RoundLocalizer.getRoundCPenaltyPoints(settings, game.round_c, PlayerType.B);
		String time_a = RoundLocalizer.getRoundCTimeLeft(game.round_c, PlayerType.A);
		String time_b = RoundLocalizer.getRoundCTimeLeft(game.round_c, PlayerType.B);
		String score_a = RoundLocalizer.getRoundCScore(settings, game.round_c, PlayerType.A, local_is_a);
		// Exactly one of the two calls passes true, which flags the side that belongs to the local
		// player.
		String score_b = RoundLocalizer.getRoundCScore(settings, game.round_c, PlayerType.B, !local_is_a);
		
        mPointsGainedA.setText(points_gained_a);
        mPointsGainedB.setText(points_gained_b);
        mPenaltyPointsA.setText(penalty_points_a);
        mPenaltyPointsB.setText(penalty_points_b);
        mTimeA.setText(time_a);
        mTimeB.setText(time_b);
        mScoreA.setText(score_a);
        mScoreB.setText(score_b);
	}
}
