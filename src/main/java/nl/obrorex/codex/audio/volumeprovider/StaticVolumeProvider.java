package nl.obrorex.codex.audio.volumeprovider;

/**
 * Simple class to provide a static volume value.
 */
public class StaticVolumeProvider implements VolumeProvider {

    private final float mVolume;

    /**
     * The value is not clamped; callers pass the gain they want.
     */
    public StaticVolumeProvider(float volume) {
        mVolume = volume;
    }

    @Override
    public float getVolume() {
        return mVolume;
    }
}
