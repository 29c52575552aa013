/*
 * Shows the round D results of a multiplayer game, taken from the game activity. updateViews
 * checks the game type and round D data, then rebuilds one score row per play in order. It then
 * shows a factor text and a time for both players, with A on the left and B on the right. Once the
 * game is finished or the local player's round D action is not PLAY, tapping a row shows the
 * question and the first delimited value of its answer.
 */
package nl.velbenix.nnq.fragments.game.round;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Pattern;

import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.models.Game;
import nl.velbenix.nnq.models.GameRoundDPlay;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.models.PlayerType;
import nl.velbenix.nnq.models.RoundAction;
import nl.velbenix.nnq.utils.RoundUtils;
import nl.velbenix.nnq.utils.localization.DateLocalizer;
import nl.velbenix.nnq.utils.localization.RoundLocalizer;
import nl.velbenix.nnq.views.MultiplayerScoreView;
import nl.velbenix.nnq.views.MultiplayerScoreView_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_round_score_d_multiplayer)
public class RoundScoreDMultiplayerFragment extends RoundScoreFragment
{
	@ViewById(R.id.factor_left) protected TextView mFactorA;
	@ViewById(R.id.factor_right) protected TextView mFactorB;
	@ViewById(R.id.time_left) protected TextView mTimeA;
	@ViewById(R.id.time_right) protected TextView mTimeB;
	@ViewById(R.id.score_container) protected LinearLayout mScoreContainer;

	@Override protected void updateViews() 
	{
		Game game = getGameActivity().getGame();
		if (!Game.Type.MULTIPLAYER.equals(game.type) || null == game.round_d || null == game.round_d.plays) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
			// finish() does not stop this method, so the return keeps the loop from reading a null
			// plays list.
			return;
		}
		
		PlayerType local_player = getGameActivity().getPlayerType();
		RoundAction round_action = RoundUtils.getRoundAction(game, Game.Round.ROUND_D, local_player);
		// The ternary binds last, so the flag is false only while the game is unfinished and the
		// action is PLAY.
		final boolean has_played = !Game.State.FINISHED.equals(game.state) && RoundAction.PLAY.equals(round_action) ? 
			false : true;
		
		// Questions
		mScoreContainer.removeAllViews();
		int question_index = 1;
		for (final GameRoundDPlay play_data : game.round_d.plays) 
		{
			// The listener captures this final copy; numbering starts at 1.
			final int finalQuestionIndex = question_index++;
			
			MultiplayerScoreView view = MultiplayerScoreView_.build(getActivity());
			view.setContent(String.format("Vraag %d", finalQuestionIndex), play_data);		
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			// The gap below each row is a raw 1 pixel.
			params.setMargins(0, 0, 0, 1);
			view.setLayoutParams(params);
			
			if (has_played) {
				view.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						// Pattern.quote makes split match the configured delimiter literally, even
						// if it holds regex metacharacters such as | or a dot.
						String delimiter = Pattern.quote(getGameActivity().getGameSettings().value_delimiter);
						String[] answers = play_data.answer.split(delimiter);
						// split drops trailing empty strings, so an answer made only of delimiters
						// yields an empty array. With delimiter |, the answer "a|b" shows a, and
						// "||" shows an empty answer.
						String answer = answers.length > 0 ? answers[0] : "";
						String title = String.format("Vraag %d", finalQuestionIndex);
						String msg = String.format("%s\n\nAntwoord: %s", play_data.question, answer);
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
		
		String factor_a = RoundLocalizer.getRoundDScore(settings, game.round_d, PlayerType.A, local_is_a);
		// RoundLocalizer's round D score fills the factor fields; exactly one call passes true,
		// which flags the local side.
		String factor_b = RoundLocalizer.getRoundDScore(settings, game.round_d, PlayerType.B, !local_is_a);
		// A null time is shown as ?, and this is checked for each player separately.
		String time_a = game.round_d.time_a != null ? DateLocalizer.getFromSeconds(game.round_d.time_a) : "?";
		String time_b = game.round_d.time_b != null ? DateLocalizer.getFromSeconds(game.round_d.time_b) : "?";
		
        mFactorA.setText(factor_a);
        mFactorB.setText(factor_b);
        mTimeA.setText(time_a);
        mTimeB.setText(time_b);
	}
}
