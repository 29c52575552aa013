/*
 * Builds the argument Bundle for a tutorial fragment: a layout resource id plus two six-entry
 * arrays, one of image resources and one of title resources, listed in the same order.
 */
package nl.velbenix.nnq.utils;

import android.os.Bundle;

import nl.velbenix.nnq.R;

public class TutorialUtils {
    public static Bundle getTutorialArguments() {
        Bundle args = new Bundle();
        args.putInt("LAYOUT_RESOURCE_ID", R.layout.fragment_tutorial);
        args.putIntArray("DRAWABLE_RESOURCE_IDS", new int[] {R.drawable.tutorial1, R.drawable.tutorial2, R.drawable.tutorial3, R.drawable.tutorial4, R.drawable.tutorial5, R.drawable.tutorial6});
        args.putIntArray("TITLES", new int[] {R.string.tutorial_image_1, R.string.tutorial_image_2, R.string.tutorial_image_3, R.string.tutorial_image_4, R.string.tutorial_image_5, R.string.tutorial_image_6});
        return args;
    }
}
