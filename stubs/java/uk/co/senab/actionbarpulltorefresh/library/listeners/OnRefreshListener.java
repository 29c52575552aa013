// Stand-in for ActionBar-PullToRefresh OnRefreshListener: told when the user pulls a pullable view down.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {

	void onRefreshStarted(View view);
}
