/*
 * Shows the round C results of a single-player game, taken from the game activity. updateViews
 * checks the game type and round C data, then rebuilds one score row per play in order. It then
 * shows player A's points gained, penalty points, time left and score. Tapping a row lists the
 * play's four hints and its answer, but only once the game is finished or the round action is not
 * PLAY.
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
import nl.velbenix.nnq.views.SingleplayerScoreView;
import nl.velbenix.nnq.views.SingleplayerScoreView_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_round_score_c_singleplayer)
public class RoundScoreCSingleplayerFragment extends RoundScoreFragment
{
	@ViewById(R.id.score) protected TextView mScore;
	@ViewById(R.id.points_gained) protected TextView mPointsGained;
	@ViewById(R.id.penalty_points) protected TextView mPenaltyPoints;
	@ViewById(R.id.time) protected TextView mTime;
	@ViewById(R.id.score_container) protected LinearLayout mScoreContainer;

	@Override protected void updateViews() 
	{
		Game game = getGameActivity().getGame();
		if (!Game.Type.SINGLEPLAYER.equals(game.type) || null == game.round_c || null == game.round_c.plays) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
			// finish() does not stop this method, so the return keeps the loop from reading a null
			// plays list.
			return;
		}
		
		RoundAction round_action = RoundUtils.getRoundAction(game, Game.Round.ROUND_C, getGameActivity().getPlayerType());
		// The ternary binds last, so the flag is false only while the game is open and the action
		// is PLAY.
		final boolean has_played = !Game.State.FINISHED.equals(game.state) && RoundAction.PLAY.equals(round_action) ? 
			false : true;
		
		// Questions
		mScoreContainer.removeAllViews();
		// The rows were cleared just before, so repeated calls rebuild rather than append;
		// numbering starts at 1.
		int question_index = 1;
		for (final GameRoundCPlay play_data : game.round_c.plays) 
		{
			// The listener captures this final copy, because question_index moves on with each
			// pass.
			final int finalQuestionIndex = question_index++;
			
			SingleplayerScoreView view = SingleplayerScoreView_.build(getActivity());
			view.setContent(String.format("Vraag %d", finalQuestionIndex), play_data);		
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// The gap below each row is a raw 1 pixel.
			params.setMargins(0, 0, 0, 1);
			view.setLayoutParams(params);
			
			if (has_played) {
				view.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						String title = String.format("Vraag %d", finalQuestionIndex);
						// The hints are joined in order 1 to 4 with a comma and space, followed by
						// a blank line and the answer.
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
		
		String points_gained = RoundLocalizer.getRoundCPointsGained(settings, game.round_c, PlayerType.A);
		String penalty_points = RoundLocalizer.getRoundCPenaltyPoints(settings, game.round_c, PlayerType.A);
		String time = RoundLocalizer.getRoundCTimeLeft(game.round_c, PlayerType.A);
		// Only player A is read here, and true marks that player as the local one.
		String score = RoundLocalizer.getRoundCScore(settings, game.round_c, PlayerType.A, true);
		
        mPointsGained.setText(points_gained);
        mPenaltyPoints.setText(penalty_points);
        mTime.setText(time);
        mScore.setText(score);
	}
}
