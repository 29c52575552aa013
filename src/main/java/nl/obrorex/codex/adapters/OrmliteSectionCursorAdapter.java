/*
 * Flattens a header adapter and named sections into one ListView sequence. Every position-based
 * method goes through findRow, so counting, typing, items, ids, enabled state and views all share
 * one layout. Sections keep the order in which they are added. Each change calls
 * notifyDataSetChanged so the list rereads counts and types.
 */
package nl.obrorex.codex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins several adapters into one list: an optional header section first, then for each non-empty
 * section a disabled header row with its name followed by the section's rows. View type 0 is the
 * section header; each section's own view types follow.
 */
public class OrmliteSectionCursorAdapter extends BaseAdapter {
  private final Context mContext;
  private final int mHeaderLayoutId;
  private final int mHeaderTextViewId;
  private ListAdapter mHeaderSection;
  private final List<String> mSectionNames = new ArrayList<String>();
  private final List<ListAdapter> mSections = new ArrayList<ListAdapter>();

  public OrmliteSectionCursorAdapter(Context context, int headerLayoutId, int headerTextViewId) {
    mContext = context;
    mHeaderLayoutId = headerLayoutId;
    mHeaderTextViewId = headerTextViewId;
  }

  public void addSection(String name, ListAdapter adapter) {
    mSectionNames.add(name);
    mSections.add(adapter);
    notifyDataSetChanged();
  }

  /**
   * Its rows come first and get no section header.
   */
  public void setHeaderSection(ListAdapter adapter) {
    mHeaderSection = adapter;
    notifyDataSetChanged();
  }

  /**
   * Queries every cursor section again, then refreshes the list.
   */
  public void updateCursors() {
    // Only OrmliteCursorAdapter sections can requery; other adapters are left as they are. The
    // notifyDataSetChanged below still refreshes the combined counts.
    if (mHeaderSection instanceof OrmliteCursorAdapter) {
      ((OrmliteCursorAdapter<?>) mHeaderSection).updateCursor();
    }
    for (ListAdapter adapter : mSections) {
      if (adapter instanceof OrmliteCursorAdapter) {
        ((OrmliteCursorAdapter<?>) adapter).updateCursor();
      }
    }
    notifyDataSetChanged();
  }

  /**
   * Hook for subclasses; by default it only writes the name into the header's TextView and ignores
   * position.
   */
  protected void updateSectionHeader(View view, String sectionName, int position) {
    ((TextView) view.findViewById(mHeaderTextViewId)).setText(sectionName);
  }

  /**
   * Finds the row at a list position: the adapter (null for a section header), the position
   * inside it, the section index (-1 for the header section) and the first view type it uses.
   */
  private Row findRow(int position) {
    // View types start at 1 because 0 is kept for section header rows. Each adapter passed over
    // adds its getViewTypeCount, so types of different sections never overlap.
    int view_type = 1;
    if (mHeaderSection != null) {
      if (position < mHeaderSection.getCount()) {
        return new Row(mHeaderSection, position, -1, view_type);
      }
      // Example: a 2-row header section then section A with 3 rows gives positions 0-1 for
      // header-section rows, 2 for A's header and 3-5 for A's rows. For position 4, subtracting 2
      // leaves 2, which is at most 3, so the row is A's local position 1.
      position -= mHeaderSection.getCount();
      view_type += mHeaderSection.getViewTypeCount();
    }
    for (int i = 0; i < mSections.size(); i++) {
      ListAdapter adapter = mSections.get(i);
      int count = adapter.getCount();
      // Empty sections get no header row and take no positions. Their view types are still counted
      // below, so the numbering matches getViewTypeCount.
      if (count > 0) {
        if (position == 0) {
          return new Row(null, 0, i, 0);
        }
        if (position <= count) {
          return new Row(adapter, position - 1, i, view_type);
        }
        // Skips this section's header row plus its rows.
        position -= count + 1;
      }
      view_type += adapter.getViewTypeCount();
    }
    // Reached when the position is at or past getCount().
    throw new IndexOutOfBoundsException("no row at position " + position);
  }

  @Override
  public int getCount() {
    int count = mHeaderSection != null ? mHeaderSection.getCount() : 0;
    for (ListAdapter adapter : mSections) {
      int section_count = adapter.getCount();
      // A non-empty section adds one for its header row. For example, sections of 3 and 0 rows
      // after a 2-row header section give 2 + 4 + 0 = 6.
      count += section_count > 0 ? section_count + 1 : 0;
    }
    return count;
  }

  @Override
  public int getViewTypeCount() {
    // The leading 1 is the section-header type. ListView needs every value from getItemViewType to
    // be below this count, so this sum must cover all the offsets findRow hands out.
    int count = 1 + (mHeaderSection != null ? mHeaderSection.getViewTypeCount() : 0);
    for (ListAdapter adapter : mSections) {
      count += adapter.getViewTypeCount();
    }
    return count;
  }

  @Override
  public int getItemViewType(int position) {
    Row row = findRow(position);
    return row.adapter == null ? 0 : row.firstViewType + row.adapter.getItemViewType(row.position);
  }

  @Override
  public Object getItem(int position) {
    Row row = findRow(position);
    return row.adapter == null ? mSectionNames.get(row.section) : row.adapter.getItem(row.position);
  }

  @Override
  public long getItemId(int position) {
    Row row = findRow(position);
    // Header rows have no backing item and report -1.
    return row.adapter == null ? -1 : row.adapter.getItemId(row.position);
  }

  @Override
  public boolean areAllItemsEnabled() {
    // False because section header rows are disabled; this makes the list ask isEnabled for each
    // row.
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    Row row = findRow(position);
    return row.adapter != null && row.adapter.isEnabled(row.position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Row row = findRow(position);
    if (row.adapter != null) {
      return row.adapter.getView(row.position, convertView, parent);
    }
    // ListView recycles views by type, so a convertView reaching this line was made for type 0 and
    // already has the header layout.
    View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mHeaderLayoutId, parent, false);
    updateSectionHeader(view, mSectionNames.get(row.section), position);
    return view;
  }

  private static final class Row {
    final ListAdapter adapter;
    final int position;
    final int section;
    final int firstViewType;

    Row(ListAdapter adapter, int position, int section, int firstViewType) {
      this.adapter = adapter;
      this.position = position;
      this.section = section;
      this.firstViewType = firstViewType;
    }
  }
}
