package nl.velbenix.nnq;

import org.androidannotations.annotations.sharedpreferences.DefaultFloat;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * User settings; AndroidAnnotations generates Preferences_. One file for the whole app, so the
 * volumes set in the settings apply in every activity.
 */
@SharedPref(SharedPref.Scope.UNIQUE)
public interface Preferences {
    /** 0..1 */
    @DefaultFloat(1.0f)
    float soundEffectsVolume();

    /** 0..1 */
    @DefaultFloat(1.0f)
    float musicVolume();
}
