/*
 * Toolbar item whose view is inflated from view_toolbar_button, with the text shown in its title
 * TextView and the click listener set on the whole view.
 */
package nl.obrorex.codex.views.toolbar.items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.obrorex.codex.R;
import nl.obrorex.codex.views.toolbar.ToolbarItem;

public class ToolbarButton implements ToolbarItem {
    private final View mView;

    public ToolbarButton(Context context, String text, View.OnClickListener onClickListener) {
        // Inflated without a parent, so the layout params are set explicitly: content width and
        // the full height of the toolbar.
        mView = LayoutInflater.from(context).inflate(R.layout.view_toolbar_button, null);
        mView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ));
        mView.setOnClickListener(onClickListener);

        TextView title_view = (TextView)mView.findViewById(R.id.title);
        title_view.setText(text);
    }

    public ToolbarButton(Context context, int textResourceId, View.OnClickListener onClickListener) {
        // Resolves the string resource before delegating.
        this(context, context.getString(textResourceId), onClickListener);
    }

    @Override
    public View getView() {
        return mView;
    }
}
