/*
 * Base list fragment with pull-to-refresh. Subclasses supply an OrmliteCursorAdapter and the
 * reload work, and report back through setReloadDataFinished. onActivityCreated attaches the
 * adapter, loads its cursor, wires the pull gesture to this fragment and starts a first reload.
 * Each pull or reloadData call runs reloadDataInternal later on the handler's thread.
 */
package nl.obrorex.codex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.obrorex.codex.R;
import nl.obrorex.codex.adapters.OrmliteCursorAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

abstract public class PullToRefreshListFragment<T> extends ListFragment implements OnRefreshListener {
  private static final Logger sLogger = LoggerFactory.getLogger(PullToRefreshListFragment.class);

  private Handler mHandler;
  private OrmliteCursorAdapter<T> mAdapter;
  protected PullToRefreshLayout mPullToRefreshLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The Handler binds to the looper of the thread running onCreate, so posted reloads run on
    // that thread.
    mHandler = new Handler();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutId(), container, false);
    mPullToRefreshLayout = (PullToRefreshLayout)view.findViewById(getLayoutPullToRefreshLayoutId());
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    try {
      mAdapter = createAdapter();
      setListAdapter(mAdapter);
      mAdapter.updateCursor();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Every child of the layout responds to the pull gesture.
    ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(mPullToRefreshLayout);

    reloadData();
  }

  @Override
  public void onRefreshStarted(View view) {
    reloadData();
  }

  public final void reloadData() {
    sLogger.debug("starting list update");
    // Posting defers reloadDataInternal until the current callback returns, so it never runs
    // inside onActivityCreated or the refresh callback itself.
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        reloadDataInternal();
      }
    });
  }

  /**
   * Subclasses must call this when a reload ends so the refresh indicator stops. The cursor is
   * reread only when dataChanged is true.
   */
  protected void setReloadDataFinished(boolean dataChanged) {
    if (mPullToRefreshLayout != null) {
      mPullToRefreshLayout.setRefreshComplete();
    }

    if (dataChanged) {
      sLogger.debug("list updated");
      if (mAdapter != null) {
        mAdapter.updateCursor();
      }
    } else {
      sLogger.warn("list update failed");
    }
  }

  abstract protected void reloadDataInternal();

  abstract protected OrmliteCursorAdapter<T> createAdapter();

  protected int getLayoutPullToRefreshLayoutId() {
    return R.id.pulltorefreshlayout;
  }

  protected int getLayoutId() {
    return R.layout.fragment_pull_to_refresh_list;
  }
}
