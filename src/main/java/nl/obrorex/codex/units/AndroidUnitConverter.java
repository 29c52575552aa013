/*
 * Converts density-independent pixels to whole screen pixels for the context's display.
 */
package nl.obrorex.codex.units;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class AndroidUnitConverter
{
    public static int getPixelsFromDips(Context context, float dips)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates: 1.5 dips at density 1.5 scales to 2.25 and is returned as 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, metrics);
    }
}
