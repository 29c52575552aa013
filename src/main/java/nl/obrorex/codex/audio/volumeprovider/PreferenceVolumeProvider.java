package nl.obrorex.codex.audio.volumeprovider;

import org.androidannotations.api.sharedpreferences.FloatPrefField;

/**
 * Supplies the volume from a stored float preference.
 */
public class PreferenceVolumeProvider implements VolumeProvider {

    private final FloatPrefField mVolumeField;

    /**
     * @param field the preference field the volume is read from
     */
    public PreferenceVolumeProvider(FloatPrefField field) {
        mVolumeField = field;
    }

    @Override
    public float getVolume() {
        // Reads the preference on every call, so a changed setting applies to the next play.
        return mVolumeField.get();
    }
}
