/*
 * Shows the round A results of a multiplayer game, taken from the game activity. updateViews
 * checks the game type and round data, then rebuilds one score row per play in list order. It then
 * writes time and score for both players, with A on the left and B on the right. Rows open a
 * dialog with the question and its answer only once the local player has played or the game is
 * finished.
 */
package nl.velbenix.nnq.fragments.game.round;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import nl.velbenix.nnq.views.MultiplayerScoreView;
import nl.velbenix.nnq.views.MultiplayerScoreView_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_round_score_a_multiplayer)
public class RoundScoreAMultiplayerFragment extends RoundScoreFragment
{
	@ViewById(R.id.score_left) protected TextView mScoreLeft;
	@ViewById(R.id.score_right) protected TextView mScoreRight;
	@ViewById(R.id.time_left) protected TextView mTimeLeft;
	@ViewById(R.id.time_right) protected TextView mTimeRight;
	@ViewById(R.id.score_container) protected LinearLayout mScoreContainer;

	@Override protected void updateViews() 
	{
		Game game = getGameActivity().getGame();
		// The return matters: finish() does not end this method, and the loop below would
		// otherwise read the missing plays list.
		if (!Game.Type.MULTIPLAYER.equals(game.type) || null == game.round_a || null == game.round_a.plays) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
			return;
		}
		
		PlayerType local_player = getGameActivity().getPlayerType();
		RoundAction round_action = RoundUtils.getRoundAction(game, Game.Round.ROUND_A, local_player);
		// The ternary binds last, so the value is true when the game is finished, or when the
		// local player's round A action is anything other than PLAY.
		final boolean has_played = !Game.State.FINISHED.equals(game.state) && RoundAction.PLAY.equals(round_action) ? 
			false : true;
		
		// Questions
		mScoreContainer.removeAllViews();
		// The container was just cleared, so a repeated call rebuilds the rows instead of adding a
		// second set; question numbers start at 1.
		int question_index = 1;
		for (final GameRoundAPlay play_data : game.round_a.plays) 
		{
			// The click listener captures this final copy, because question_index changes on every
			// pass.
			final int finalQuestionIndex = question_index++;
			
			MultiplayerScoreView view = MultiplayerScoreView_.build(getActivity());
			view.setContent(String.format("Vraag %d", finalQuestionIndex), play_data);		
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// The gap below each row is one dip converted to pixels.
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
		boolean local_is_a = PlayerType.A.equals(local_player);
		
		String time_left_a = RoundLocalizer.getRoundATimeLeft(game.round_a, PlayerType.A);
		String time_left_b = RoundLocalizer.getRoundATimeLeft(game.round_a, PlayerType.B);
		String score_a = RoundLocalizer.getRoundAScore(settings, game.round_a, PlayerType.A, local_is_a);
		// The last argument flags whether that side is the local player, so exactly one of the two
		// calls passes true.
		String score_b = RoundLocalizer.getRoundAScore(settings, game.round_a, PlayerType.B, !local_is_a);		
		
		mTimeLeft.setText(time_left_a);
		mTimeRight.setText(time_left_b);
		mScoreLeft.setText(score_a);
		mScoreRight.setText(score_b);
	}
}
