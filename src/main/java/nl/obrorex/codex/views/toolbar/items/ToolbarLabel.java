/*
 * Toolbar item showing text from view_toolbar_label; it keeps the label TextView so its text and
 * color can be changed after the item is in a toolbar.
 */
package nl.obrorex.codex.views.toolbar.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.obrorex.codex.R;
import nl.obrorex.codex.views.toolbar.ToolbarItem;

@SuppressWarnings("unused")
public class ToolbarLabel implements ToolbarItem {
    private final View mView;
    private final TextView mTextView;

    public ToolbarLabel(Context context, String text) {
        // No parent at inflation, so width wraps content and height fills the toolbar through
        // explicit LinearLayout params.
        mView = LayoutInflater.from(context).inflate(R.layout.view_toolbar_label, null);
        mView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ));

        mTextView = (TextView)mView.findViewById(R.id.label);
        mTextView.setText(text);
        setText(text);
    }

    public ToolbarLabel(Context context, int textResourceId) {
        this(context, context.getString(textResourceId));
    }

    /**
     * Takes a string resource id, which TextView resolves.
     */
    public void setText(int textResourceId) {
        mTextView.setText(textResourceId);
    }

    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Expects a color value, not a color resource id.
     */
    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    @Override
    public View getView() {
        return mView;
    }
}
