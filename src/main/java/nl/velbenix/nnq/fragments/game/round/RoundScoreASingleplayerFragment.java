/*
 * Shows the round A results of a single-player game, taken from the game activity. updateViews
 * checks the game type and round data, rebuilds one score row per play in order, and then writes
 * player A's remaining time and total score. A row opens a dialog with the question and its answer
 * only when the game is finished or the round action is not PLAY.
 */
package nl.velbenix.nnq.fragments.game.round;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;

import nl.obrorex.codex.units.AndroidUnitConverter;
import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameRoundAPlay;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.models.RoundAction;
import nl.velbenix.nnq.utils.RoundUtils;
import nl.velbenix.nnq.utils.localization.RoundLocalizer;
import nl.velbenix.nnq.views.SingleplayerScoreView;
import nl.velbenix.nnq.views.SingleplayerScoreView_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_round_score_a_singleplayer)
public class RoundScoreASingleplayerFragment extends RoundScoreFragment
{
	@ViewById(R.id.score_total) protected TextView mScoreView;
	@ViewById(R.id.time) protected TextView mTimeView;
	@ViewById(R.id.score_container) protected LinearLayout mScoreContainer;

	@Override protected void updateViews() 
	{
		Game game = getGameActivity().getGame();
		// On a wrong game type or missing round data, the activity ends with a cancelled result.
		// The return keeps the loop from reading a null plays list, since finish() does not stop
		// this method.
		if (!Game.Type.SINGLEPLAYER.equals(game.type) || null == game.round_a || null == game.round_a.plays) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
			return;
		}
		
		RoundAction round_action = RoundUtils.getRoundAction(game, Game.Round.ROUND_A, getGameActivity().getPlayerType());
		// The ternary binds last, so the flag is true when the game is finished, or when it is
		// still open but the action is anything other than PLAY.
		final boolean has_played = !Game.State.FINISHED.equals(game.state) && RoundAction.PLAY.equals(round_action) ?
			false : true;
		
		if (!Game.Type.SINGLEPLAYER.equals(game.type) || null == game.round_a || null == game.round_a.plays) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
		}
		
		// Questions
		mScoreContainer.removeAllViews();
		// The container was emptied first, so a repeated call does not stack rows; numbering
		// starts at 1, so the first play is titled with 1.
		int question_index = 1;
		Iterator<GameRoundAPlay> plays = game.round_a.plays.iterator();
		while(plays.hasNext()) 
		{
			// Final copies of the index and the play let the anonymous listener capture this
			// pass's values.
			final int finalQuestionIndex = question_index++;
			final GameRoundAPlay play_data = plays.next();
			
			SingleplayerScoreView view = SingleplayerScoreView_.build(getActivity());
			view.setContent(String.format("Vraag %d", finalQuestionIndex), play_data);		
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// One dip converted to pixels separates consecutive rows.
			params.setMargins(0, 0, 0, AndroidUnitConverter.getPixelsFromDips(getActivity(), 1));
			view.setLayoutParams(params);
			
			if (has_played) {
				view.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						String title = String.format("Vraag %d", finalQuestionIndex);
						String msg = String.format("%s\n\nAntwoord: %s", play_data.question, play_data.right);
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
		
		String time_left = RoundLocalizer.getRoundATimeLeft(game.round_a, PlayerType.A);
		// Only player A's stats are read, and true marks that player as the local one.
		String points_total = RoundLocalizer.getRoundAScore(settings, game.round_a, PlayerType.A, true);
		
		mTimeView.setText(time_left);
		mScoreView.setText(points_total);
	}
}
