/*
 * Builds the settings screen in code as a column of rows, then forwards every interaction to a
 * Listener supplied by the host. The rows are buttons for profile, friends, tutorial, statistics,
 * highscore, information and logout, plus two push toggles and two volume sliders. initialize
 * creates and wires the rows once the views exist. setListener then stores the listener and copies
 * its current toggle states and volumes into the widgets, so it must run after initialize and
 * before the user touches anything. The listener holds volumes as floats from 0 to 1, and the
 * sliders show them as progress from 0 to sSeekBarMax. A sound pool built with the views previews
 * the effect volume and is released with them.
 */
package nl.velbenix.nnq.fragments.utils;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import nl.obrorex.codex.audio.SoundPool;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.views.SettingItemView;
import nl.velbenix.nnq.views.SettingItemView_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_settings_list)
public class SettingsListFragment extends Fragment {

    //
    // Private static members
    //

    private static final int sSeekBarMax = 100;

    //
    // Protected members
    //

    @ViewById(R.id.container)
    protected ViewGroup mContainer;

    //
    // Private members
    //

    private SettingItemView mPush;
    private SettingItemView mNewsPush;
    private SettingItemView mSoundEffects;
    private SettingItemView mMusic;
    /**
     * Plays the hint sound as a preview when the effects slider is released.
     */
    private SoundPool mSoundEffectPool;

    //
    // Public members
    //

    public interface Listener {
        /**
         * The getters seed the widgets in setListener, the setters and toggle methods receive
         * changes, and the remaining methods handle the button rows.
         */
        boolean isNewsPushToggleChecked();

        void setMusicVolume(float volume);

        void setSoundEffectsVolume(float volume);

        float getMusicVolume();

        float getSoundEffectsVolume();

        boolean isPushToggleChecked();

        /**
         * Toggle callbacks pass the toggle itself along with its new state.
         */
        void togglePush(ToggleButton buttonView, boolean isChecked);

        void toggleNewsPush(ToggleButton buttonView, boolean isChecked);

        void openInformation();

        void logout();

        void openProfile();

        void openFriends();

        void openTutorial();

        void openStatistics();

        void openHighscore();
    }

    private Listener mListener;

    public void setListener(final Listener listener) {
        mListener = listener;

        // update toggle buttons
        mPush.getToggleButton().setChecked(mListener.isPushToggleChecked());
        mNewsPush.getToggleButton().setChecked(mListener.isNewsPushToggleChecked());

        // update seek bars
        int sound_effects_progress = (int) (mListener.getSoundEffectsVolume() * sSeekBarMax);
        // Volume maps linearly to progress and is then clamped: 0.456 gives 45.6, which truncates
        // to 45; 1.3 gives 130, capped at 100; and -0.2 gives -20, raised to 0.
        sound_effects_progress = Math.min(Math.max(sound_effects_progress, 0), sSeekBarMax); // bound to range
        mSoundEffects.getSeekBar().setProgress(sound_effects_progress);
        int music_progress = (int) (mListener.getMusicVolume() * sSeekBarMax);
        music_progress = Math.min(Math.max(music_progress, 0), sSeekBarMax); // bound to range
        // Because the music slider reacts to every progress change, this call also sends the
        // truncated volume back through setMusicVolume whenever the progress differs, e.g. 0.456
        // comes back as 0.45.
        mMusic.getSeekBar().setProgress(music_progress);
    }

    //
    // Private methods
    //

    private SettingItemView addItemView(String title, SettingItemView.Mode mode) {
        // Each row is appended to the container, so the screen order follows the order of calls in
        // initialize.
        final SettingItemView view = SettingItemView_.build(getActivity(), title, mode);
        mContainer.addView(view);
        return view;
    }

    //
    // Lifecycle methods
    //

    @AfterViews
    protected void initialize() {
        // Rebuilt each time the views are created, matching its release in onDestroyView.
        mSoundEffectPool = new SoundPool(getActivity(), 1, R.raw.hint1);

        // clear container before adding new views
        mContainer.removeAllViews();

        // add views for each option
        final SettingItemView profile = addItemView("Profielbeheer", SettingItemView.Mode.BUTTON);
        final SettingItemView friends = addItemView("Vriendenbeheer", SettingItemView.Mode.BUTTON);
        final SettingItemView tutorial = addItemView("Tutorial", SettingItemView.Mode.BUTTON);
        final SettingItemView statistics = addItemView("Statistieken", SettingItemView.Mode.BUTTON);
        final SettingItemView highscore = addItemView("Highscore Nieuwsuitdagingen", SettingItemView.Mode.BUTTON);
        mPush = addItemView("Push Notificaties", SettingItemView.Mode.TOGGLE_BUTTON);
        mNewsPush = addItemView("Push Nieuwsuitdagingen", SettingItemView.Mode.TOGGLE_BUTTON);
        mSoundEffects = addItemView("Geluidseffecten", SettingItemView.Mode.SEEK_BAR);
        mMusic = addItemView("Muziek", SettingItemView.Mode.SEEK_BAR);
        // The music row is still built and wired but hidden, so its slider changes only through
        // setListener.
        mMusic.setVisibility(View.GONE);
        final SettingItemView information = addItemView("Informatie", SettingItemView.Mode.BUTTON);
        final SettingItemView logout = addItemView("Uitloggen", SettingItemView.Mode.BUTTON);

        // click listeners for buttons
        profile.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each listener reads mListener at click time, so it uses whatever listener
                // setListener stored.
                mListener.openProfile();
            }
        });
        friends.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openFriends();
            }
        });
        tutorial.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openTutorial();
            }
        });
        statistics.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openStatistics();
            }
        });
        highscore.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.openHighscore();
            }
        });

        // click listeners for toggle buttons
        final ToggleButton push_toggle_button = mPush.getToggleButton();
        push_toggle_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The captured toggle is passed instead of the callback's CompoundButton, giving
                // the listener the ToggleButton type; both refer to the same view.
                mListener.togglePush(push_toggle_button, isChecked);
            }
        });
        final ToggleButton news_push_toggle_button = mNewsPush.getToggleButton();
        news_push_toggle_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mListener.toggleNewsPush(news_push_toggle_button, isChecked);
            }
        });

        // change listeners for seek bars
        mSoundEffects.getSeekBar().setMax(sSeekBarMax);
        mSoundEffects.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is applied only when the drag ends, e.g. progress 45 becomes 0.45,
                // and the hint sound plays at that volume as a preview.
                float volume = seekBar.getProgress() / (float) sSeekBarMax;
                mListener.setSoundEffectsVolume(volume);
                mSoundEffectPool.playBuilder(R.raw.hint1).setVolume(volume).build();
            }
        });

        mMusic.getSeekBar().setMax(sSeekBarMax);
        mMusic.getSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Unlike the effects slider, music volume updates on every progress step,
                // including programmatic changes, since fromUser is not checked.
                float volume = progress / (float) sSeekBarMax;
                mListener.setMusicVolume(volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        information.getButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.openInformation();
            }
        });
        logout.getButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout is handled entirely by the host.
                mListener.logout();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The sound pool is released before the superclass teardown, and it is built in
        // initialize each time the views are, so it goes with them.
        mSoundEffectPool.release();
        super.onDestroyView();
    }
}
