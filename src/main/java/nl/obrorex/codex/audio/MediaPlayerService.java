/*
 * Plays raw resources through one platform MediaPlayer per play call, keeps the live players in a
 * shared list, and finds them again by audio session id. Each call's channel volumes are
 * multiplied by the current volume provider's value. If the result is silent, no player is created
 * and null is returned. A player leaves the list and is released through onStop, either when stop
 * is called or when playback completes. The inner builder collects volume and looping, then calls
 * play.
 */
package nl.obrorex.codex.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

import java.util.ArrayList;
import java.util.List;

import nl.obrorex.codex.audio.volumeprovider.StaticVolumeProvider;
import nl.obrorex.codex.audio.volumeprovider.VolumeProvider;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This SoundInterface is meant for playing sound files of larger sizes like music.
 * It creates one MediaPlayer per play command and cleans them up on stop.
 */
@EBean(scope = EBean.Scope.Singleton)
public class MediaPlayerService implements SoundInterface<Integer, Integer, MediaPlayerService.PlayBuilder> {

    private static final Logger sLogger = LoggerFactory.getLogger(MediaPlayerService.class);

    @RootContext
    protected Context mContext;

    private VolumeProvider mVolumeProvider = new StaticVolumeProvider(1.0f);

    private List<MediaPlayer> mMediaPlayers = new ArrayList<>();

    /**
     * Shared by every player, so natural completion goes through the same removal and release as
     * an explicit stop.
     */
    private OnCompletionListener mOnCompletionListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            onStop(mediaPlayer);
        }
    };

    public void setVolumeProvider(VolumeProvider provider) {
        mVolumeProvider = provider;
    }

    public void setVolume(float volume) {
        mVolumeProvider = new StaticVolumeProvider(volume);
    }

    public Integer play(int resourceId, float volumeLeft, float volumeRight, boolean isLooping) {
        // The provider value scales each channel, for example a provider value of 0.5 and
        // volumeLeft 0.8 give 0.4 on the left.
        final float calculated_volume_left = mVolumeProvider.getVolume() * volumeLeft;
        final float calculated_volume_right = mVolumeProvider.getVolume() * volumeRight;
        Integer result = null;
        // Playback happens if either channel is above zero; if both are zero or below, no player
        // is created and null is returned.
        if (calculated_volume_left > 0.0f || calculated_volume_right > 0.0f) {
            MediaPlayer player = MediaPlayer.create(mContext, resourceId);

            player.setVolume(calculated_volume_left, calculated_volume_right);
            player.setOnCompletionListener(mOnCompletionListener);
            player.setLooping(isLooping);

            // The player must be in the list before its id is handed out, because pause, resume
            // and stop look players up only through this list.
            mMediaPlayers.add(player);
            player.start();

            if (sLogger.isDebugEnabled()) {
                sLogger.debug(String.format("[session %d] play start", player.getAudioSessionId()));
            }

            // The session id is the identifier callers later pass to pause, resume and stop.
            result = player.getAudioSessionId();
        }
        return result;
    }

    private MediaPlayer getMediaPlayer(int identifier) {
        MediaPlayer result = null;
        // This is a linear scan that returns the first player with a matching session id, or null
        // if none matches; callers then do nothing.
        for (MediaPlayer player : mMediaPlayers) {
            if (player.getAudioSessionId() == identifier) {
                result = player;
                break;
            }
        }
        return result;
    }

    @Override
    public Integer play(Integer resourceId) {
        return playBuilder(resourceId).build();
    }

    @Override
    public PlayBuilder playBuilder(Integer resourceId) {
        return new PlayBuilder(resourceId);
    }

    @Override
    public void pause(Integer identifier) {
        MediaPlayer player = getMediaPlayer(identifier);
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void resume(Integer identifier) {
        MediaPlayer player = getMediaPlayer(identifier);
        if (player != null) {
            // Calling start on a paused player continues playback from the paused position.
            player.start();
        }
    }

    @Override
    public void stop(Integer identifier) {
        MediaPlayer player = getMediaPlayer(identifier);
        if (player != null) {
            player.stop();
            onStop(player);
        }
    }

    private void onStop(MediaPlayer mediaPlayer) {
        if (sLogger.isDebugEnabled()) {
            sLogger.debug(String.format("[session %d] stopped", mediaPlayer.getAudioSessionId()));
        }
        // The player is removed before release so that lookups never return a released player.
        mMediaPlayers.remove(mediaPlayer);
        mediaPlayer.release();
    }

    public class PlayBuilder {

        private final int mResourceId;

        private float mVolumeLeft = 1.0f;
        private float mVolumeRight = 1.0f;
        private boolean mLooping = false;

        public PlayBuilder(int resourceId) {
            mResourceId = resourceId;
        }

        public PlayBuilder setVolume(float left, float right) {
            mVolumeLeft = left;
            mVolumeRight = right;
            return this;
        }

        public PlayBuilder setVolume(float volume) {
            // Applies one value to both channels.
            setVolume(volume, volume);
            return this;
        }

        public PlayBuilder setLooping(boolean looping) {
            mLooping = looping;
            return this;
        }

        public Integer build() {
            // Defaults are full volume on both channels and no looping; the outer play still
            // applies provider scaling and may return null.
            return play(mResourceId, mVolumeLeft, mVolumeRight, mLooping);
        }

    }
}
