/*
 * Shows an information web page whose address comes from stored game settings, and offers a menu
 * item that opens a list of the app's third-party libraries with their licenses. The URL is read
 * once in onCreate from settings loaded through a database helper, which is released right after.
 * The license list is built on each menu press and handed to a new list fragment that is pushed
 * onto the host's back stack.
 */
package nl.velbenix.nnq.fragments.utils;

import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;

import nl.obrorex.codex.fragments.LicenseListFragment;
import nl.obrorex.codex.fragments.WebViewFragment;
import nl.obrorex.codex.models.License;
import nl.obrorex.codex.models.LicensedSoftware;
import nl.obrorex.codex.sqlite.DatabaseHelper;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.BaseActivity;
import nl.velbenix.nnq.utils.GameSettingsService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenu;

/**
 * Fragment for displaying general information
 */
@EFragment
@OptionsMenu(R.menu.information)
public class InformationWebViewFragment extends WebViewFragment {

    //
    // Injected services
    //

    @Bean
    protected GameSettingsService mGameSettingsService;

    //
    // Lifecycle methods
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The helper is obtained and released around this single settings read, so it is not held
        // while the page loads.
        DatabaseHelper database_helper = DatabaseHelper.getHelper(getActivity());
        // The URL comes from the settings loaded with this helper and is passed to the web view
        // below.
        String url = mGameSettingsService.load(database_helper).link_information;
        DatabaseHelper.releaseHelper();
        loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_licenses:
                Bundle arguments = new Bundle();
                // Twelve entries, each pairing a library name and home page with its license; all
                // but one use a predefined license from License.get, and that one builds its
                // License directly from a name and a URL.
                ArrayList<LicensedSoftware> ls_items = new ArrayList<>();
                ls_items.add(new LicensedSoftware("ACRA", "https://github.com/ACRA/acra", License.get(License.Identifier.APACHE_2_0)));
                ls_items.add(new LicensedSoftware("ActionBar-PullToRefresh", "https://github.com/chrisbanes/ActionBar-PullToRefresh", License.get(License.Identifier.APACHE_2_0)));
                ls_items.add(new LicensedSoftware("AndroidAnnotations", "http://androidannotations.org/", License.get(License.Identifier.CREATIVE_COMMONS_3_0_ATTRIBUTION)));
                ls_items.add(new LicensedSoftware("Apache Commons Lang 3", "http://commons.apache.org/proper/commons-lang/", License.get(License.Identifier.APACHE_2_0)));
                ls_items.add(new LicensedSoftware("Apache HttpComponents", "http://hc.apache.org/", License.get(License.Identifier.APACHE_2_0)));
                ls_items.add(new LicensedSoftware("Facebook", "https://github.com/facebook/facebook-android-sdk/", License.get(License.Identifier.APACHE_2_0)));
                ls_items.add(new LicensedSoftware("Jackson FasterXML", "http://wiki.fasterxml.com/JacksonHome", License.get(License.Identifier.APACHE_2_0)));
                ls_items.add(new LicensedSoftware("JaroWinkler", "https://code.google.com/p/duke/", License.get(License.Identifier.APACHE_2_0)));
                ls_items.add(new LicensedSoftware("ORM Lite", "http://ormlite.com/", new License("Open Source", "http://ormlite.com/javadoc/ormlite-core/doc-files/ormlite_9.html")));
                ls_items.add(new LicensedSoftware("RateMyApp", "https://github.com/mariosangiorgio/RateMyApp", License.get(License.Identifier.MIT)));
                ls_items.add(new LicensedSoftware("SLF4J", "http://www.slf4j.org/", License.get(License.Identifier.MIT)));
                ls_items.add(new LicensedSoftware("UrlImageViewHelper", "https://github.com/koush/UrlImageViewHelper", License.get(License.Identifier.APACHE_2_0)));
                // The list is stored as a parcelable array under the key the license fragment
                // defines.
                arguments.putParcelableArrayList(LicenseListFragment.Arguments.sLicenses, ls_items);
                // The codex LicenseListFragment is created before the
                // arguments are attached.
                LicenseListFragment fragment = new LicenseListFragment();
                fragment.setArguments(arguments);
                ((BaseActivity) getActivity()).pushFragmentOnBackStack(fragment, R.string.title_licenses);
                break;
            default:
                // Any other item falls through to the web view fragment's own handling.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
