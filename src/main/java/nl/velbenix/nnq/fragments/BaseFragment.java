package nl.velbenix.nnq.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import nl.obrorex.codex.sqlite.DatabaseHelper;
import nl.obrorex.codex.tracking.Trackable;
import nl.obrorex.pushnotifications.PushNotificationIntent;
import nl.velbenix.nnq.utils.ComscoreTracker;

import org.androidannotations.annotations.EFragment;

/**
 * Gives subclasses a database helper and a progress dialog and a push notification hook, all bound
 * to attach/detach; a screen view is tracked on each start.
 */
@EFragment
public abstract class BaseFragment extends Fragment implements Trackable<String> {

    private DatabaseHelper mDatabaseHelper;
    private ProgressDialog mProgressDialog;
    private final BroadcastReceiver mPushNotificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            
            PushNotificationIntent push_notification_intent = new PushNotificationIntent(intent);
            onReceivedPushNotification(push_notification_intent);
        }
    };

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Create progress dialog
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setCancelable(false);

        // Get database helper
        mDatabaseHelper = DatabaseHelper.getHelper(activity);

        // Register for push notifications
        activity.registerReceiver(mPushNotificationReceiver, new IntentFilter(PushNotificationIntent.getAction(getActivity())));
    }

    @Override
    public void onDetach() {

        // Unregister broadcast receiver
        getActivity().unregisterReceiver(mPushNotificationReceiver);

        // Discard the progress dialog
        mProgressDialog.dismiss();

        // Release database helper
        DatabaseHelper.releaseHelper();
        mDatabaseHelper = null;

        super.onDetach();
    }

    @Override
    public void onStart() {

        super.onStart();

        // Track this screen view
        String trackable_name = getTrackableIdentifier();
        if(trackable_name != null) {

            // Runs on every start, so returning to the screen counts as a new view.
            ComscoreTracker.shared().track(trackable_name);
        }
    }

    /**
     * Push notification callback.
     * 
     * @param pushNotificationIntent: The push notification as an intent.
     */
    protected void onReceivedPushNotification(PushNotificationIntent pushNotificationIntent) {

        // Default implementation does nothing. Override to add the correct behaviour.
    }

    /**
     * @return Returns the database helper.
     */
    protected DatabaseHelper getDatabaseHelper() {

        return mDatabaseHelper;
    }

    /**
     * Shows a progress dialog for the given operation.
     * 
     * @param messageResourceId: Resource ID of a string describing the operation.
     *        The first character is automatically added a uppercase character, and a "..." will be appended at the end of the string.
     */
    protected void showProgressDialog(int messageResourceId) {

        String action_string = getString(messageResourceId);
        // Throws on an empty string, as substring(0, 1) needs at least one character. For
        // "loading" the result is "Loading...".
        String formatted_string = action_string.substring(0, 1).toUpperCase() + action_string.substring(1) + "...";

        mProgressDialog.setMessage(formatted_string);
        mProgressDialog.show();
    }

    /**
     * Hides the progress dialog.
     */
    protected void hideProgressDialog() {

        // Hides without dismissing, so the dialog can be shown again with a new message.
        mProgressDialog.hide();
    }

    /**
     * Trackable: Tracking Identifier.
     * 
     * @return Returns the tracking identifier for this fragment if it is tracked as a whole.
     * Whenever this method returns a non-null string the default implementation of onStart() will automatically track the screen.
     * Default implementation returns null.
     */
    @Override
    public String getTrackableIdentifier() {

        return null;
    }
}
