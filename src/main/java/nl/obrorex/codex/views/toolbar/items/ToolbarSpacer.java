package nl.obrorex.codex.views.toolbar.items;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import nl.obrorex.codex.views.toolbar.ToolbarItem;

/**
 * Empty item that takes up the free width of the toolbar, shared with other spacers.
 */
public class ToolbarSpacer implements ToolbarItem {
    private final View mView;

    public ToolbarSpacer(Context context) {
        mView = new View(context);
        // Width 0 with weight 1 gives the spacer the width left over; several spacers split it
        // equally. This needs a horizontal LinearLayout parent.
        mView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }

    @Override
    public View getView() {
        return mView;
    }
}
