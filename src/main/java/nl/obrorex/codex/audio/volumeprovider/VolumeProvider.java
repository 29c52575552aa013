package nl.obrorex.codex.audio.volumeprovider;

/**
 * Simple interface that can be used like a context. It can map to a store value or a static value.
 * We need this to abstract volume settings without having the VolumeProvider know where it comes
 * from.
 */
public interface VolumeProvider {

    /**
     * Increase or decrease in volume in gain
     *
     * @return a volume value
     */
    float getVolume();
}
