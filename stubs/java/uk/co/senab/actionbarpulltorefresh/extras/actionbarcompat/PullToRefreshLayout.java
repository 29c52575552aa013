// Stand-in for ActionBar-PullToRefresh PullToRefreshLayout: a FrameLayout that shows a thin progress bar on top while refreshing and starts a refresh when a pullable child at its top is dragged down.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class PullToRefreshLayout extends FrameLayout {

	/** Distance in dp a pullable child at its top must be dragged down to start a refresh. */
	private static final int PULL_DISTANCE_DP = 80;

	private final ProgressBar mProgressBar;
	private OnRefreshListener mListener;
	/** Ids of the pullable views, or null when every child is pullable. */
	private int[] mPullableIds;
	private boolean mRefreshing;
	private float mPullStartY;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setIndeterminate(true);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after the XML children so it is drawn over them.
		int height = (int) (4 * getResources().getDisplayMetrics().density);
		// The real library shows progress in a header over the action bar, not a bar over the
		// children.
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.TOP));
	}

	public void setPullable(OnRefreshListener listener, int[] pullableIds) {
		mListener = listener;
		mPullableIds = pullableIds;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		mProgressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mPullStartY = event.getY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			View view = mRefreshing ? null : findPullableViewAtTop();
			if (view == null) {
				// The pull is measured only from where the child reached its top.
				mPullStartY = event.getY();
			} else if (event.getY() - mPullStartY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
				setRefreshing(true);
				mListener.onRefreshStarted(view);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private View findPullableViewAtTop() {
		if (mListener == null) {
			return null;
		}
		int count = mPullableIds != null ? mPullableIds.length : getChildCount();
		for (int i = 0; i < count; i++) {
			View view = mPullableIds != null ? findViewById(mPullableIds[i]) : getChildAt(i);
			if (view != null && view != mProgressBar && view.getVisibility() == View.VISIBLE && !view.canScrollVertically(-1)) {
				return view;
			}
		}
		return null;
	}
}
