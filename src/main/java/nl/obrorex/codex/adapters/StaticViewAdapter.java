/*
 * Lets a fixed layout stand as one row that can be switched on and off, for example as a section
 * in a combined list. setVisible changes the count between 1 and 0 and notifies observers, so the
 * row appears or disappears.
 */
package nl.obrorex.codex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * One row made from a layout, shown only while visible.
 */
public class StaticViewAdapter extends BaseAdapter {
  private final Context mContext;
  private final int mLayoutResId;
  private boolean mVisible = true;

  public StaticViewAdapter(Context context, int layoutResId) {
    mContext = context;
    mLayoutResId = layoutResId;
  }

  public void setVisible(boolean visible) {
    mVisible = visible;
    notifyDataSetChanged();
  }

  /**
   * Subclasses may override to set up the inflated view.
   */
  protected View createView(Context context) {
    // Inflated with a null parent, so the layout params on the layout's root are not applied.
    return LayoutInflater.from(context).inflate(mLayoutResId, null);
  }

  @Override
  public int getCount() {
    return mVisible ? 1 : 0;
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled view is returned as it is; createView runs only for a fresh row.
    return convertView != null ? convertView : createView(mContext);
  }
}
