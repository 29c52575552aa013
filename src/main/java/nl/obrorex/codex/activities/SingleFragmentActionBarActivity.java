package nl.obrorex.codex.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Shows one fragment, named by class, as the whole content of the activity. The fragment gets the
 * intent extras merged with fragmentArguments (the arguments win) as its arguments. Up finishes.
 */
@EActivity
public class SingleFragmentActionBarActivity extends ActionBarActivity {
  @Extra protected String fragmentClass;
  @Extra protected Bundle fragmentArguments;
  @Extra protected String title;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(title);

    // After a restart the fragment manager restores the fragment itself.
    if (savedInstanceState == null) {
      // The copy also holds fragmentClass, title and fragmentArguments themselves; putAll then
      // lets keys in fragmentArguments replace extras of the same name.
      Bundle arguments = new Bundle(getIntent().getExtras());
      if (fragmentArguments != null) {
        arguments.putAll(fragmentArguments);
      }
      // fragmentClass must name a Fragment subclass with a public no-argument constructor, or
      // instantiate throws.
      Fragment fragment = Fragment.instantiate(this, fragmentClass, arguments);
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      // Up only closes this screen; it does not rebuild a parent activity from the manifest.
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
