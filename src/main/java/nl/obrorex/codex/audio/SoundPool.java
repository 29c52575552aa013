package nl.obrorex.codex.audio;

import android.content.Context;
import android.media.AudioManager;

import java.util.HashMap;
import java.util.Map;

import nl.obrorex.codex.audio.volumeprovider.StaticVolumeProvider;
import nl.obrorex.codex.audio.volumeprovider.VolumeProvider;

/**
 * This wraps our own VolumeProvider and the android SoundPool for ease of use in android
 * applications
 */
public class SoundPool implements SoundInterface<Integer, Integer, SoundPool.PlayBuilder> {

    private final android.media.SoundPool mSoundPool;
    private final Map<Integer, Integer> mSoundMap;
    private final Map<Integer, Integer> mStreamMap = new HashMap<Integer, Integer>();

    private VolumeProvider mVolumeProvider = new StaticVolumeProvider(1.0f);
    private int mPriority = 0;
    private float mRate = 1.0f;

    /**
     * Use this method to generate a SoundPool that will play the files listed in soundResourceIds
     *
     * @param context           used to create {@link android.media.SoundPool#load(android.content.Context, int, int)}
     * @param maxStreams        the max amount of concurrent streams this pool can have
     * @param soundResourceIds  the soundResourceIds to be played with this sound pool
     */
    public SoundPool(Context context, int maxStreams, int... soundResourceIds) {
        // Sounds are routed to the music stream.
        mSoundPool = new android.media.SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
        mSoundMap = new HashMap<Integer, Integer>(soundResourceIds.length);
        for (int soundResourceId : soundResourceIds) {
            // Loading is asynchronous on the platform pool, so a play right after construction may
            // not start and would return false.
            int internal_id = mSoundPool.load(context, soundResourceId, 1 /* priority */);
            mSoundMap.put(soundResourceId, internal_id);
        }
    }

    /**
     * Set a static value for the volume
     *
     * @param volume the value to be set
     */
    public void setVolume(float volume) {
        mVolumeProvider = new StaticVolumeProvider(volume);
    }

    /**
     * Set a VolumeProvider for this sound pool.
     * The VolumeProvider only affects new Play commands.
     *
     * @param volumeProvider VolumeProvider to get the volume value from
     */
    public void setVolumeProvider(VolumeProvider volumeProvider) {
        mVolumeProvider = volumeProvider;
    }

    /**
     * Sets the priority value to the given value.
     * The higher the priority, the greater the value is in the event the sound pool reaches
     * its maximum amount of streams.
     *
     * @param priority the priority this sound pool has
     */
    public void setPriority(int priority) {
        mPriority = priority;
    }

    /**
     * Sets the default playback rate. It is multiplied with the rate of each play call.
     *
     * @param rate the default playback rate
     */
    public void setDefaultRate(float rate) {
        mRate = rate;
    }

    /**
     * Throws IllegalArgumentException for ids not passed to the constructor, so every public play
     * and control call fails fast on unknown resources.
     */
    private int getSoundId(int soundResourceId) {
        Integer sound = mSoundMap.get(soundResourceId);
        if (sound == null) {
            throw new IllegalArgumentException("used a soundResourceId that was not registered with this SoundPool");
        }
        return sound;
    }

    /**
     * The stream id of the latest play of this resource, or 0 (which the platform pool ignores)
     * when it has not played.
     */
    private int getStreamId(int soundResourceId) {
        getSoundId(soundResourceId);
        Integer stream = mStreamMap.get(soundResourceId);
        return stream == null ? 0 : stream;
    }

    /**
     * Controls the playback of a sound.
     *
     * @param soundResourceId the raw resource file to be played
     * @param leftVolume      volume for the left output
     * @param rightVolume     volume for the right output
     * @param priority        priority for the sound
     * @param loop            controls looping. 0 - no loop, -1 loop forever, other values loop that
     *                        number of times
     * @param rate            control sample rate. 0.5 to 2.0 (affected by {@link #setDefaultRate(float)}
     * @return true if the sound started playing, false otherwise
     */
    public boolean play(int soundResourceId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
        int sound_id = getSoundId(soundResourceId);
        final float left_volume = mVolumeProvider.getVolume() * leftVolume;
        final float right_volume = mVolumeProvider.getVolume() * rightVolume;
        // Example: a default rate of 2.0 times a call rate of 0.5 gives 1.0.
        final float calculated_rate = mRate * rate;

        boolean result = false;
        // Both channels must be above zero to play, unlike MediaPlayerService, which needs only
        // one; a hard-panned sound with one channel at 0 is skipped.
        if (left_volume > 0.0f && right_volume > 0.0f) {
            // A stream id of 0 from the platform pool means the sound did not start. The pool
            // priority is added to the per-call priority, so 2 plus 3 gives 5.
            int stream_id = mSoundPool.play(sound_id, left_volume, right_volume, mPriority + priority,
                    loop, calculated_rate);
            mStreamMap.put(soundResourceId, stream_id);
            result = stream_id != 0;
        }
        return result;
    }

    /**
     * Play a sound with the default parameters.
     *
     * @param soundResourceId the raw resource file to be played
     * @return the soundResourceId that was passed in, or null if the sound could not be played
     */
    @Override
    public Integer play(Integer soundResourceId) {
        return playBuilder(soundResourceId).build();
    }

    @Override
    public void pause(Integer soundResourceId) {
        // The platform pause, resume and stop take the stream id of the latest play, not the
        // loaded sound id.
        int stream_id = getStreamId(soundResourceId);
        mSoundPool.pause(stream_id);
    }

    @Override
    public void resume(Integer soundResourceId) {
        int stream_id = getStreamId(soundResourceId);
        mSoundPool.resume(stream_id);
    }

    @Override
    public void stop(Integer soundResourceId) {
        int stream_id = getStreamId(soundResourceId);
        mSoundPool.stop(stream_id);
    }

    @Override
    public PlayBuilder playBuilder(Integer soundResourceId) {
        return new PlayBuilder(soundResourceId);
    }

    /**
     * After release the pool must not be used again.
     */
    public void release() {
        mSoundPool.release();
    }

    /**
     * Class allows for play calls to be build on the go
     */
    public class PlayBuilder {

        private final int mResourceId;

        private float mVolumeLeft = 1.0f;
        private float mVolumeRight = 1.0f;
        private int mPriority = 0;
        private float mRate = 1.0f;
        private int mLoopCount = 0;

        public PlayBuilder(int resourceId) {
            mResourceId = resourceId;
        }

        public PlayBuilder setVolume(float left, float right) {
            mVolumeLeft = left;
            mVolumeRight = right;
            return this;
        }

        public PlayBuilder setVolume(float volume) {
            setVolume(volume, volume);
            return this;
        }

        public PlayBuilder setPriority(int priority) {
            mPriority = priority;
            return this;
        }

        public PlayBuilder setLooping(int loopCount) {
            mLoopCount = loopCount;
            return this;
        }

        public PlayBuilder setRate(float rate) {
            mRate = rate;
            return this;
        }

        public Integer build() {
            boolean play_result = play(mResourceId, mVolumeLeft, mVolumeRight, mPriority, mLoopCount,
                    mRate);

            // The resource id acts as the identifier, so every playing instance of one resource
            // shares it; pause, resume and stop act on the latest one.
            return play_result ? mResourceId : null;
        }
    }
}
