package nl.obrorex.codex.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

/**
 * CursorAdapter over an ORMLite query; subclasses work with mapped objects instead of cursors.
 * The query runs at construction and again on updateCursor(). The rows need an "_id" column.
 */
public abstract class OrmliteCursorAdapter<T> extends CursorAdapter {
  protected Context mContext;
  private final Dao<T, Integer> mDao;
  private final PreparedQuery<T> mQuery;

  public OrmliteCursorAdapter(Context context, Dao<T, Integer> dao, PreparedQuery<T> query) throws SQLException {
    // The query has to run before super() takes the cursor, hence the static helper; a failing
    // query makes the constructor throw.
    super(context, query(dao, query), 0);
    mContext = context;
    mDao = dao;
    mQuery = query;
  }

  /**
   * Called with the current row already mapped; each call maps a new object.
   */
  abstract public View newView(Context context, T item, ViewGroup parent);

  abstract public void bindView(View view, Context context, T item);

  /**
   * Override together with getViewTypeCount; the result must lie in 0 to getViewTypeCount() - 1.
   */
  public int getItemViewType(T item) {
    return 0;
  }

  /**
   * Runs the query again and swaps in the new cursor, closing the old one.
   */
  public void updateCursor() {
    try {
      changeCursor(query(mDao, mQuery));
    } catch (SQLException e) {
      // Unchecked so callers such as updateCursors need no throws clause.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    return newView(context, mapRow(cursor), parent);
  }

  @Override
  public void bindView(View view, Context context, Cursor cursor) {
    bindView(view, context, mapRow(cursor));
  }

  @Override
  public int getItemViewType(int position) {
    // getItem returns the cursor moved to that position, so the row is mapped only to pick its
    // type.
    return getItemViewType(mapRow((Cursor) getItem(position)));
  }

  private T mapRow(Cursor cursor) {
    try {
      return mQuery.mapRow(new AndroidDatabaseResults(cursor, null));
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

  private static <T> Cursor query(Dao<T, Integer> dao, PreparedQuery<T> query) throws SQLException {
    // The raw Android cursor now belongs to this adapter; changeCursor closes it when it is
    // replaced.
    return ((AndroidDatabaseResults) dao.iterator(query).getRawResults()).getRawCursor();
  }
}
