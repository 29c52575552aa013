/*
 * Hides the on-screen keyboard for whichever view holds focus in an activity, and does nothing
 * when no view is focused or no text input is active.
 */
package nl.obrorex.codex.utils;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

public class ActivityUtils
{
    public static void hideSoftKeyBoard(Activity activity)
    {
        InputMethodManager input_method_manager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (input_method_manager.isAcceptingText() && (activity.getCurrentFocus() != null))
        {
            input_method_manager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
