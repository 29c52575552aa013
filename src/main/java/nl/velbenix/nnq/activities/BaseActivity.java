/*
 * Shared base for the app's screens. It gives each one an up button, a non-cancelable progress
 * dialog and a database helper held from onCreate to onDestroy. Push notifications reach
 * onReceivedPushNotification two ways: as a broadcast while the screen is started, and as a new
 * intent. It keeps a fragment back stack paired with a stack of action bar titles, so pushing a
 * fragment shows its title and popping one restores the previous title or the activity's own. When
 * the screen starts, or the last fragment is popped, it reports getTrackableIdentifier to the
 * tracker unless that is null.
 */
package nl.velbenix.nnq.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import nl.obrorex.codex.sqlite.DatabaseHelper;
import nl.obrorex.codex.tracking.Trackable;
import nl.obrorex.pushnotifications.PushNotificationIntent;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.utils.ComscoreTracker;

public abstract class BaseActivity extends ActionBarActivity implements Trackable<String>
{
	private DatabaseHelper mDatabaseHelper;
	private ProgressDialog mProgressDialog;
	/**
	 * Titles of the fragments pushed through pushFragmentOnBackStack, one per back stack entry,
	 * with the last element on top; an empty list means the activity itself is showing.
	 */
	private List<String> mFragmentTitleStack = new ArrayList<String>();
	/**
	 * Action bar title as it was before the first push, put back when the title stack empties.
	 */
	private CharSequence mOriginalTitle;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		this.mProgressDialog = new ProgressDialog(this);
		this.mProgressDialog.setCancelable(false);

		this.mDatabaseHelper = DatabaseHelper.getHelper(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Registered here and unregistered in onStop, so broadcasts reach this screen only while
		// it is started.
		this.registerReceiver(mPushNotificationReceiver, new IntentFilter(PushNotificationIntent.getAction(this)));
		this.trackActivity();
	}

	@Override
	public void onStop()
	{
		this.unregisterReceiver(mPushNotificationReceiver);
		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		this.mProgressDialog.dismiss();
		// Pairs with the getHelper call in onCreate.
		DatabaseHelper.releaseHelper();
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// A notification delivered as a new intent to an existing instance is handled the same way
		// as one arriving by broadcast.
		if (PushNotificationIntent.getAction(this).equals(intent.getAction()))
		{
			PushNotificationIntent push_notification_intent = new PushNotificationIntent(intent);
			this.onReceivedPushNotification(push_notification_intent);
		}
	}

	private final BroadcastReceiver mPushNotificationReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			PushNotificationIntent push_notification_intent = new PushNotificationIntent(intent);
			BaseActivity.this.onReceivedPushNotification(push_notification_intent);
		}
	};

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	protected void onReceivedPushNotification(PushNotificationIntent intent)
	{
	}

	protected DatabaseHelper getDatabaseHelper()
	{
		return (this.mDatabaseHelper);
	}

	protected void showProgressDialog(int stringId)
	{
		String input = this.getString(stringId);
		// Capitalises the first character and appends an ellipsis, e.g. "loading" becomes
		// "Loading..."; the string must not be empty, since substring(0, 1) throws on an empty
		// one.
		String message = input.substring(0, 1).toUpperCase() + input.substring(1) + "...";
		this.mProgressDialog.setMessage(message);
		this.mProgressDialog.show();
	}

	protected void hideProgressDialog()
	{
		// Hides without dismissing, so the same dialog can be shown again; onDestroy does the
		// final dismiss.
		this.mProgressDialog.hide();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;

		switch (item.getItemId())
		{
			case android.R.id.home:
				{
					// Up pops one fragment while any are on the back stack, and finishes the
					// activity only when none are left.
					int entry_count = this.getSupportFragmentManager().getBackStackEntryCount();

					if (entry_count > 0)
					{
						this.popFragmentFromBackStack();
					}
					else
					{
						this.finish();
					}
				}
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return (result);
	}

	@Override
	public void onBackPressed()
	{
		// super pops the back stack, or finishes when it is empty; the title stack is then brought
		// back in line with it.
		super.onBackPressed();

		if (this.mFragmentTitleStack.isEmpty() == false)
		{
			this.onFragmentPopped();
		}
	}

	public void pushFragmentOnBackStack(Fragment fragment, int titleResourceId)
	{
		if (this.getFragmentContainerResourceId() == 0)
		{
			throw (new IllegalStateException("override getFragmentContainerResourceId() before calling pushFragmentOnBackStack()"));
		}

		// The title goes on before the transaction so it matches the back stack entry that the
		// transaction adds.
		this.pushFragmentTitle(this.getText(titleResourceId));

		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_enter_pop, R.anim.fragment_exit_pop);
		// Each push adds exactly one back stack entry, so one pop undoes one push and one title.
		transaction.addToBackStack(null);
		transaction.setBreadCrumbTitle(titleResourceId);
		transaction.setBreadCrumbShortTitle(titleResourceId);
		transaction.add(this.getFragmentContainerResourceId(), fragment);
		transaction.show(fragment);
		transaction.commit();
	}

	public void popFragmentFromBackStack()
	{
		this.getSupportFragmentManager().popBackStack();
		this.onFragmentPopped();
	}

	protected int getFragmentContainerResourceId()
	{
		return (0);
	}

	private void pushFragmentTitle(CharSequence title)
	{
		// Only the first push saves the title, so nested pushes still restore the activity's own
		// title at the end.
		if (this.mOriginalTitle == null)
		{
			this.mOriginalTitle = this.getSupportActionBar().getTitle();
		}

		this.mFragmentTitleStack.add(title.toString());
		this.getSupportActionBar().setTitle(title);
	}

	private void onFragmentPopped()
	{
		if (this.mFragmentTitleStack.isEmpty() == false)
		{
			this.mFragmentTitleStack.remove(this.mFragmentTitleStack.size() - 1);

			if (this.mFragmentTitleStack.isEmpty() == false)
			{
				this.getSupportActionBar().setTitle(this.mFragmentTitleStack.get(this.mFragmentTitleStack.size() - 1));
			}
			else
			{
				this.getSupportActionBar().setTitle(this.mOriginalTitle);
			}
		}

		// Also true when the title stack was already empty on entry.
		if (this.mFragmentTitleStack.isEmpty())
		{
			// we're back at the activity, so track it again
			this.trackActivity();
		}
	}

	@Override
	public String getTrackableIdentifier()
	{
		// Null means no tracking; subclasses override this to return a name.
		return null;
	}

	private void trackActivity()
	{
		String trackable_name = this.getTrackableIdentifier();

		if (trackable_name != null)
		{
			ComscoreTracker.shared().track(trackable_name);
		}
	}
}
