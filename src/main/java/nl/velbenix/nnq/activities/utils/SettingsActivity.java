/*
 * Hosts the settings list and answers its callbacks, registering itself as the list's listener
 * once the views are bound. Profile, tutorial, statistics and information screens are pushed as
 * fragments onto the back stack inside this activity, while friends and highscores open separate
 * activities. The two push toggles read and write the shared push-notification manager, and the
 * volume sliders read and write shared preferences. When the friend list activity returns
 * RESULT_OK, this activity passes RESULT_OK on to its own caller and closes.
 */
package nl.velbenix.nnq.activities.utils;

import android.content.Intent;
import android.widget.ToggleButton;

import nl.obrorex.codex.fragments.ImagePagerFragment;
import nl.obrorex.pushnotifications.PushNotificationManager;
import nl.velbenix.nnq.ActivityResult;
import nl.velbenix.nnq.Preferences_;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.LoginActivity;
import nl.velbenix.nnq.activities.friend.FriendListActivity_;
import nl.velbenix.nnq.fragments.game.GameStatisticsFragment;
import nl.velbenix.nnq.fragments.game.GameStatisticsFragment_;
import nl.velbenix.nnq.fragments.utils.ChangeProfileFragment;
import nl.velbenix.nnq.fragments.utils.ChangeProfileFragment_;
import nl.velbenix.nnq.fragments.utils.InformationWebViewFragment;
import nl.velbenix.nnq.fragments.utils.InformationWebViewFragment_;
import nl.velbenix.nnq.fragments.utils.SettingsListFragment;
import nl.velbenix.nnq.utils.ComscoreTracker;
import nl.velbenix.nnq.utils.GameSettingsService;
import nl.velbenix.nnq.utils.TutorialUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.FragmentById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_settings)
public class SettingsActivity extends LoginActivity implements SettingsListFragment.Listener {

	@Bean protected GameSettingsService mGameSettingsService;

	@Pref protected Preferences_ mPreferences;
	@FragmentById(R.id.fragment_settings_list) protected SettingsListFragment mSettingsListFragment;

	@AfterViews
	protected void initialize() {
		// The list reports taps through this listener, so it is set here, after the fragment
		// reference has been injected.
		mSettingsListFragment.setListener(this);
	}

	@Override
	public void openProfile() {

		ComscoreTracker.shared().track("profiel");

		ChangeProfileFragment fragment = ChangeProfileFragment_.builder().build();
		pushFragmentOnBackStack(fragment, R.string.title_update_profile);
	}

	@Override
	public void openFriends() {
		ComscoreTracker.shared().track("vrienden");
		// The enum ordinal serves as the request code, so onActivityResult must compare against
		// the same ordinal.
		FriendListActivity_.intent(this).startForResult(ActivityResult.MANAGE_FRIEND_LIST.ordinal());
	}

	@Override
	public void openTutorial() {
		ImagePagerFragment fragment = new ImagePagerFragment();
		fragment.setArguments(TutorialUtils.getTutorialArguments());

		ComscoreTracker.shared().track("tutorial");

		pushFragmentOnBackStack(fragment, R.string.title_tutorial);
	}

	@Override
	public void openStatistics() {
		GameStatisticsFragment fragment = GameStatisticsFragment_.builder().build();
		pushFragmentOnBackStack(fragment, R.string.title_statistics);
	}

	@Override
	public void openHighscore() {
		HighscoreSelectionActivity_.intent(this).start();
	}

	@Override
	public boolean isNewsPushToggleChecked() {
		PushNotificationManager push_notification_manager = PushNotificationManager.shared();
		// Reports checked only when the manager is initialized and the news tag is present; an
		// uninitialized manager always reads as off.
		return push_notification_manager.isInitialized() && push_notification_manager.hasTag("nieuwsuitdaging");

	}

	@Override
	public boolean isPushToggleChecked() {
		PushNotificationManager push_notification_manager = PushNotificationManager.shared();
		return push_notification_manager.isInitialized() && push_notification_manager.isReceivingEnabled();
	}

	@Override
	public void togglePush(ToggleButton toggleButton, boolean toggleState) {

		PushNotificationManager push_notification_manager = PushNotificationManager.shared();

		// Turning the toggle on while the manager is not initialized is refused by unchecking the
		// button again, and turning it off in that state does nothing. Only an initialized manager
		// receives the new state.
		if (!push_notification_manager.isInitialized() && toggleState) {
			toggleButton.setChecked(false);
		} else if (push_notification_manager.isInitialized()) {
			push_notification_manager.setReceivingEnabled(toggleState);
		}
	}

	@Override
	public void toggleNewsPush(ToggleButton toggleButton, boolean toggleState) {

		PushNotificationManager push_notification_manager = PushNotificationManager.shared();

		if (!push_notification_manager.isInitialized() && toggleState) {
			toggleButton.setChecked(false);
		} else if (push_notification_manager.isInitialized()) {
			push_notification_manager.setTag("nieuwsuitdaging", toggleState);
			// Unlike togglePush, a tag change is followed by an explicit registration update.
			push_notification_manager.updateRegistration();
		}
	}

	@Override
	public float getSoundEffectsVolume() {
		return mPreferences.soundEffectsVolume().get();
	}

	@Override
	public void setSoundEffectsVolume(float volume) {
		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so the getter above already returns the new volume.
		mPreferences.edit().soundEffectsVolume().put(volume).apply();
	}

	@Override
	public float getMusicVolume() {
		return mPreferences.musicVolume().get();
	}

	@Override
	public void setMusicVolume(float volume) {
		mPreferences.edit().musicVolume().put(volume).apply();
	}

	@Override
	public void openInformation() {
		InformationWebViewFragment fragment = InformationWebViewFragment_.builder().build();
		pushFragmentOnBackStack(fragment, R.string.title_information);
	}

	@Override
	public void logout() {
		super.logout();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful friend-list result closes settings; a cancelled or other result leaves
		// this screen open.
		if(requestCode == ActivityResult.MANAGE_FRIEND_LIST.ordinal() && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected int getFragmentContainerResourceId() {
		return R.id.container;
	}

	@Override
	public String getTrackableIdentifier() {
		return "instellingen";
	}
}
