/*
 * Container view that keeps an ordered list of ToolbarItem objects and shows each item's view
 * inside an inner LinearLayout inflated from view_toolbar. mItems and the children of
 * mItemContainer stay in the same order: addItem appends to both, while setItems and clearItems
 * change the list first and then rebuild every child view from it.
 */
package nl.obrorex.codex.views.toolbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import nl.obrorex.codex.R;

/**
 * A generic Toolbar class that is typically used on top of or at the bottom of
 * an Activity and holds a number of arbitrary {@link ToolbarItem}s.
 */
public class Toolbar extends LinearLayout {
    /**
     * Source of truth for rebuildItemViews; editing it through getItems does not update the views
     * until the next rebuild.
     */
    private final List<ToolbarItem> mItems = new ArrayList<>();
    private final LinearLayout mItemContainer;

    @SuppressWarnings("unused")
    public Toolbar(Context context) {
        super(context);
        // Inflating with this as root attaches the layout's children to the toolbar, and the
        // container is then looked up among them.
        View view = LayoutInflater.from(context).inflate(R.layout.view_toolbar, this);
        mItemContainer = (LinearLayout)view.findViewById(R.id.item_container);
    }

    @SuppressWarnings("unused")
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_toolbar, this);
        mItemContainer = (LinearLayout)view.findViewById(R.id.item_container);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("unused")
    public Toolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        View view = LayoutInflater.from(context).inflate(R.layout.view_toolbar, this);
        mItemContainer = (LinearLayout)view.findViewById(R.id.item_container);
    }

    /**
     * An item's view can have only one parent, so adding the same item twice fails in addView.
     */
    public void addItem(ToolbarItem item) {
        mItems.add(item);
        mItemContainer.addView(item.getView());
    }

    @SuppressWarnings("unused")
    public List<ToolbarItem> getItems() {
        return mItems;
    }

    /**
     * Copies the collection, so passing the list from getItems empties the toolbar because that
     * list is cleared first.
     */
    @SuppressWarnings("unused")
    public void setItems(Collection<? extends ToolbarItem> items) {
        mItems.clear();
        mItems.addAll(items);
        rebuildItemViews();
    }

    public void setItems(ToolbarItem... items) {
        setItems(Arrays.asList(items));
    }

    @SuppressWarnings("unused")
    public void clearItems() {
        mItems.clear();
        rebuildItemViews();
    }

    /**
     * All children are removed before re-adding, so views that were already attached can be added
     * again.
     */
    private void rebuildItemViews() {
        mItemContainer.removeAllViews();

        for (ToolbarItem item : mItems) {
            mItemContainer.addView(item.getView());
        }
    }
}
