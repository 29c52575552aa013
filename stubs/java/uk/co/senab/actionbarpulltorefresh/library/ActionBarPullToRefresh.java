// Stand-in for ActionBar-PullToRefresh ActionBarPullToRefresh: the builder that names the pullable children and the listener of a PullToRefreshLayout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	private int[] mPullableIds;
	private OnRefreshListener mListener;

	/**
	 * The activity goes unused here, unlike the library, which attaches its refresh header to the
	 * activity's window.
	 */
	public static ActionBarPullToRefresh from(Activity activity) {
		return new ActionBarPullToRefresh();
	}

	public ActionBarPullToRefresh theseChildrenArePullable(int... viewIds) {
		mPullableIds = viewIds;
		return this;
	}

	public ActionBarPullToRefresh allChildrenArePullable() {
		mPullableIds = null;
		return this;
	}

	public ActionBarPullToRefresh listener(OnRefreshListener listener) {
		mListener = listener;
		return this;
	}

	public void setup(PullToRefreshLayout layout) {
		layout.setPullable(mListener, mPullableIds);
	}
}
