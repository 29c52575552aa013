package nl.obrorex.comscore.utils;

import android.content.Context;

import nl.obrorex.comscore.R;

/**
 * Utilities for ComScore-related functionality.
 */
public class ComScoreUtils {


    /**
     * Converts an event name to lower case and removes all characters matched by the
     * {@code comscore_event_filter} string resource.
     *
     * @param context the Context used to look up the filter resource
     * @param eventName the event name to clean
     * @return cleaned event name
     */
	public static String cleanEventName(Context context, String eventName) {
		// The filter resource is used as a regular expression, so its metacharacters act as regex
		// syntax; lower-casing uses the default locale and runs before filtering.
		return eventName.toLowerCase().replaceAll(context.getString(R.string.comscore_event_filter), "");
	}


}
