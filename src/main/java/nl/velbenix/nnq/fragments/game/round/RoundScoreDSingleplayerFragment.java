/*
 * Shows the round D results of a single-player game, taken from the game activity. updateViews
 * checks the game type and round D data, rebuilds one score row per play in order, and then shows
 * player A's factor text and time. Once the game is finished or the round action is not PLAY,
 * tapping a row shows the question and the first delimited value of its answer.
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
import nl.velbenix.nnq.views.SingleplayerScoreView;
import nl.velbenix.nnq.views.SingleplayerScoreView_;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_round_score_d_singleplayer)
public class RoundScoreDSingleplayerFragment extends RoundScoreFragment
{
	@ViewById(R.id.factor) protected TextView mFactor;
	@ViewById(R.id.time) protected TextView mTime;
	@ViewById(R.id.score_container) protected LinearLayout mScoreContainer;

	@Override protected void updateViews() 
	{
		Game game = getGameActivity().getGame();
		if (!Game.Type.SINGLEPLAYER.equals(game.type) || null == game.round_d || null == game.round_d.plays) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
			// finish() does not end this method, so the return keeps the loop from reading a null
			// plays list.
			return;
		}
		
		RoundAction round_action = RoundUtils.getRoundAction(game, Game.Round.ROUND_D, getGameActivity().getPlayerType());
		// The ternary binds last, so the flag is false only while the game is unfinished and the
		// action is PLAY.
		final boolean has_played = !Game.State.FINISHED.equals(game.state) && RoundAction.PLAY.equals(round_action) ? 
			false : true;
		
		// Questions
		mScoreContainer.removeAllViews();
		int question_index = 1;
		for (final GameRoundDPlay play_data : game.round_d.plays) 
		{
			// The listener captures this value, hence the final copy; numbering starts at 1.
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
						// Quoting makes the configured delimiter match literally rather than as a
						// regex.
						String delimiter = Pattern.quote(getGameActivity().getGameSettings().value_delimiter);
						String[] answers = play_data.answer.split(delimiter);
						// An answer made only of delimiters splits to an empty array, because
						// trailing empty strings are dropped, so the dialog then shows an empty
						// answer. With delimiter ;, the answer "x;y" shows x.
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
		
		String factor = RoundLocalizer.getRoundDScore(settings, game.round_d, PlayerType.A, true);
		// A missing time is shown as ?.
		String time = game.round_d.time_a != null ? DateLocalizer.getFromSeconds(game.round_d.time_a) : "?";
		
        mFactor.setText(factor);
        mTime.setText(time);
	}
}
