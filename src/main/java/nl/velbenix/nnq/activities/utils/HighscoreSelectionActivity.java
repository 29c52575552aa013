/*
 * Offers two buttons that each open a single-player highscore page in a web view, one for the
 * current ranking and one for the previous one. Each click loads the game settings through the
 * injected service and puts the matching link into the WebViewFragment arguments. It then builds
 * an intent for the generic single-fragment activity with the highscore title, records a tracking
 * event and starts that activity.
 */
package nl.velbenix.nnq.activities.utils;

import android.content.Intent;
import android.os.Bundle;

import nl.obrorex.codex.activities.SingleFragmentActionBarActivity_;
import nl.obrorex.codex.fragments.WebViewFragment;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.BaseActivity;
import nl.velbenix.nnq.models.GameSettings;
import nl.velbenix.nnq.utils.ComscoreTracker;
import nl.velbenix.nnq.utils.GameSettingsService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_highscore_selection)
public class HighscoreSelectionActivity extends BaseActivity {

	@Bean protected GameSettingsService mGameSettingsService;

	@Click(R.id.current)
	protected void onClickCurrent() {

		// Settings are loaded again on every click, so the link is whatever the service returns at
		// that moment rather than a value kept from when the screen opened.
		GameSettings game_settings = mGameSettingsService.load(getDatabaseHelper());

		Bundle fragment_arguments = new Bundle();
		fragment_arguments.putString(WebViewFragment.Arguments.sUrl, game_settings.link_sp_highscore_current);

		Intent intent = SingleFragmentActionBarActivity_.intent(this)
				.fragmentClass(WebViewFragment.class.getName())
				.fragmentArguments(fragment_arguments)
				.title(getString(R.string.title_highscore))
				.get();

		ComscoreTracker.shared().track("highscore.singleplayer");
		startActivity(intent);
	}

	@Click(R.id.previous)
	protected void onClickPrevious() {

		GameSettings game_settings = mGameSettingsService.load(getDatabaseHelper());

		Bundle fragment_arguments = new Bundle();
		fragment_arguments.putString(WebViewFragment.Arguments.sUrl, game_settings.link_sp_highscore_previous);

		Intent intent = SingleFragmentActionBarActivity_.intent(this)
				.fragmentClass(WebViewFragment.class.getName())
				.fragmentArguments(fragment_arguments)
				.title(getString(R.string.title_highscore))
				.get();

		// Here the link is also set as an intent extra under the same key as the fragment
		// argument; the current-ranking click sets only the fragment argument.
		intent.putExtra(WebViewFragment.Arguments.sUrl, game_settings.link_sp_highscore_previous);

		// Both buttons send the same tracking event, so the two pages cannot be told apart in
		// tracking.
		ComscoreTracker.shared().track("highscore.singleplayer");
		startActivity(intent);
	}
}
