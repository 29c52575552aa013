/*
 * Anything a Toolbar can show, exposed as a single view.
 */
package nl.obrorex.codex.views.toolbar;

import android.view.View;

public interface ToolbarItem {
    public View getView();
}
