/*
 * Base list fragment with pull-to-refresh over a sectioned OrmliteSectionCursorAdapter, with the
 * section header layout and text view ids taken from overridable getters. onCreateView builds the
 * adapter, lets the subclass configure it, loads its cursors, wires the pull gesture to the list
 * only and starts a reload. reloadData shows the indicator and posts reloadDataInternal. The
 * subclass reports back through setReloadDataFinished, which reloads the cursors on success and
 * clears the indicator.
 */
package nl.obrorex.codex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.obrorex.codex.R;
import nl.obrorex.codex.adapters.OrmliteSectionCursorAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Pull to refresh support, also has support for sectioned lists.
 * Uses a OrmliteSectionCursorAdapter to work with the sectioning of data, the adapter should probably be subclassed to show the proper content views.
 */
abstract public class PullToRefreshSectionListFragment extends ListFragment implements OnRefreshListener {
  private static final Logger sLogger = LoggerFactory.getLogger(PullToRefreshListFragment.class);

  private Handler mHandler;
  protected PullToRefreshLayout mPullToRefreshLayout;
  private OrmliteSectionCursorAdapter mAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mHandler = new Handler();
  }

  /**
   * Sets up the view, creates and configures the adapter and starts the initial data reload.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(getLayoutId(), container, false);
    mPullToRefreshLayout = (PullToRefreshLayout)view.findViewById(getLayoutPullToRefreshLayoutId());
    // Checked up front because reloadData and setReloadDataFinished use the layout without a null
    // check.
    if (mPullToRefreshLayout == null) {
      throw new IllegalStateException("getLayoutPullToRefreshLayoutId() could not be resolved to a View");
    }

    try {
      mAdapter = createOrmliteSectionCursorAdapter();
      configureAdapterInternal();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Only the view with id android.R.id.list reacts to the pull gesture.
    ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(android.R.id.list).listener(this).setup(mPullToRefreshLayout);

    // Called before the view is returned, but the reload itself is posted and runs after this
    // callback ends.
    reloadData();

    return view;
  }

  @Override
  public void onRefreshStarted(View view) {
    reloadData();
  }

  public final void reloadData() {
    sLogger.debug("starting list update");
    // Shows the indicator for reloads started in code, not only for those started by a pull.
    mPullToRefreshLayout.setRefreshing(true);
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        reloadDataInternal();
      }
    });
  }

  public void notifyDatabaseChanged() {
    sLogger.debug("database updated");
    // The cursors are updated first, then the adapter is set on the list again.
    mAdapter.updateCursors();
    setListAdapter(mAdapter);
  }

  protected void setReloadDataFinished(boolean dataChanged) {
    if (dataChanged) {
      notifyDatabaseChanged();
    } else {
      sLogger.warn("list update failed");
    }

    // The indicator is cleared in both outcomes, after any cursor update.
    mPullToRefreshLayout.setRefreshComplete();
    mPullToRefreshLayout.setRefreshing(false);
  }

  private void configureAdapterInternal() {
    // The subclass configures the adapter before its first cursor load and before it is attached
    // to the list.
    configureAdapter(mAdapter);
    mAdapter.updateCursors();
    setListAdapter(mAdapter);
  }

  abstract protected void reloadDataInternal();

  abstract protected void configureAdapter(OrmliteSectionCursorAdapter adapter);

  /**
   * Can be overridden to create a custom sub class.
   *
   * @return Adapter with set view layouts.
   */
  protected OrmliteSectionCursorAdapter createOrmliteSectionCursorAdapter() {
    return new OrmliteSectionCursorAdapter(getActivity(), getSectionHeaderLayoutId(), getSectionHeaderTextViewResourceId());
  }

  protected int getLayoutId() {
    return R.layout.fragment_pull_to_refresh_list;
  }

  protected int getLayoutPullToRefreshLayoutId() {
    return R.id.pulltorefreshlayout;
  }

  protected int getSectionHeaderLayoutId() {
    return R.layout.list_item_section;
  }

  protected int getSectionHeaderTextViewResourceId() {
    return R.id.section_textview;
  }
}
