/*
 * Toolbar item wrapping a default ProgressBar created in code; wrap-content params let it size
 * itself inside the toolbar's item container.
 */
package nl.obrorex.codex.views.toolbar.items;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import nl.obrorex.codex.views.toolbar.ToolbarItem;

@SuppressWarnings("unused")
public class ToolbarActivityIndicator implements ToolbarItem {
    private final ProgressBar mProgressBar;

    public ToolbarActivityIndicator(Context context) {
        mProgressBar = new ProgressBar(context);
        // The params are LinearLayout ones because the toolbar's item container is a LinearLayout.
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));
    }

    @Override
    public View getView() {
        return mProgressBar;
    }
}
