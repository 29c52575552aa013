/*
 * Lists third-party software and their licenses from a parcelable LicensedSoftware list passed in
 * the arguments, one row per entry showing the software name and the license name. Tapping a row
 * opens a dialog that sends the user to either the software's URL or its license's URL through an
 * ACTION_VIEW intent. Rows are built in list order, so a row position indexes straight into
 * mItems.
 */
package nl.obrorex.codex.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nl.obrorex.codex.R;
import nl.obrorex.codex.models.LicensedSoftware;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseListFragment extends ListFragment {
  private static final Logger sLogger = LoggerFactory.getLogger(LicenseListFragment.class);

  private static final int sDefaultLayout = R.layout.fragment_license_list;

  /**
   * Paired by index for SimpleAdapter: the "library" key fills R.id.library and the "license" key
   * fills R.id.license.
   */
  static final String[] sMapFrom = new String[]{"library", "license"};
  static final int[] sMapTo = new int[]{R.id.library, R.id.license};

  private ArrayList<LicensedSoftware> mItems;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A layout override in the arguments is used when present; otherwise the default list layout
    // is inflated.
    return inflater.inflate(getArguments() != null ? getArguments().getInt(Arguments.sLayoutResourceId, sDefaultLayout) : sDefaultLayout, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Runs once the view exists because updateListViews needs getListView.
    updateListViews();
  }

  public void updateListViews() {
    if (getArguments() != null && getArguments().containsKey(Arguments.sLicenses)) {
      // Reread from the arguments on every call, replacing both mItems and the adapter.
      mItems = getArguments().<LicensedSoftware>getParcelableArrayList(Arguments.sLicenses);

      List<HashMap<String, String>> map_list = new ArrayList<HashMap<String, String>>();
      for (LicensedSoftware entry : mItems) {
        HashMap<String, String> row_map = new HashMap<String, String>();
        row_map.put(sMapFrom[0], entry.getName());
        row_map.put(sMapFrom[1], entry.getLicense().getName());
        map_list.add(row_map);
      }

      SimpleAdapter adapter = new SimpleAdapter(getActivity(), map_list, R.layout.list_item_license, sMapFrom, sMapTo);
      getListView().setAdapter(adapter);
    } else {
      // Without the key the list gets no adapter and mItems keeps its previous value.
      sLogger.error("no licenses defined through setArguments() with Arguments.sLicenses key");
    }
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    super.onListItemClick(listView, view, position, id);

    final LicensedSoftware license_entry = mItems.get(position);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // The item order fixes the meaning of which in onClick: 0 opens the software URL and 1 opens
    // the license URL.
    final CharSequence[] items = {getString(R.string.license_list_visit_software_url), getString(R.string.license_list_view_license)};
    builder.setItems(items, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent browser_intent = null;
        if (which == 0) {
          browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(license_entry.getUrl()));
          startActivity(browser_intent);
        } else if (which == 1) {
          browser_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(license_entry.getLicense().getUrl()));
          startActivity(browser_intent);
        }
      }
    }).setNegativeButton(R.string.button_cancel, null).create().show();
  }

  public static final class Arguments {
    public static final String sLayoutResourceId = "LAYOUT_RESOURCE_ID";
    public static final String sLicenses = "LICENSES";
  }
}
