/*
 * Adds click handling to the single static row. The listener is attached once, when createView
 * inflates the row, so a recycled view keeps it without being bound again.
 */
package nl.obrorex.codex.adapters;

import android.content.Context;
import android.view.View;

/**
 * A StaticViewAdapter whose row holds a button that gets the given click listener.
 */
public class StaticButtonViewAdapter extends StaticViewAdapter {
  private final int mButtonViewId;
  private final View.OnClickListener mOnClickListener;

  public StaticButtonViewAdapter(Context context, int layoutResId, int buttonViewId, View.OnClickListener listener) {
    super(context, layoutResId);
    mButtonViewId = buttonViewId;
    mOnClickListener = listener;
  }

  @Override
  protected View createView(Context context) {
    View view = super.createView(context);
    // Throws if the layout has no view with this id, since findViewById then returns null.
    view.findViewById(mButtonViewId).setOnClickListener(mOnClickListener);
    return view;
  }
}
