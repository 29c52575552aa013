package nl.obrorex.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import nl.obrorex.pushnotifications.rest.EDeviceType;
import nl.obrorex.pushnotifications.rest.RestClient;

/**
 * Handles activity related to the use of Google Cloud Messaging (GCM) with an Android application.
 *
 */
public class PushNotificationManager extends RestClient {

    private static final String sTag = "PushNotificationManager";

    /**
     * Static singleton pointer
     */
    private static PushNotificationManager sPushClient;

    /**
     * Created lazily on the background thread during registration.
     */
    GoogleCloudMessaging mGcm;

    private Context mContext;

    private SharedPreferences mPreferences;

    private String mSenderId;

    /**
     * Set before registration finishes, so it does not mean the device is registered.
     */
    private boolean mIsInitialized = false;

    /**
     * Order is kept and joined into the preferences string; empty until loadTags runs.
     */
    private Collection<String> mTags = new ArrayList<String>();


    /**
     * Returns the object shared over the application to control GCM functionality.
     * @return Object that controls the push notification service.
     */
    public static PushNotificationManager shared() {
        // Not synchronized, so concurrent first calls can create two instances.
        if (sPushClient == null) {
            sPushClient = new PushNotificationManager();
        }
        return sPushClient;
    }


    /**
     * Initializes the push notification service, including the registration at Google's push notification servers.
     * This method should be called each time the application is started. If the device is already registered, the
     * intialization process should be quick.
     * @param context Context from which registration takes place.
     * @param googleProjectNumber The sender ID assigned by Google
     * @param apiKey The API key assigned to the application
     * @param apiSecret The secret key assigned to the application
     * @param serverUrl The server URL (null to use default URL)
     */
    public void initialize(Context context, String googleProjectNumber, String apiKey, String apiSecret, String serverUrl) {
        // Credentials go to the REST client before registration, which uses them when
        // updateRegistration runs.
        super.initialize(apiKey, apiSecret);
        if (serverUrl != null) {
            setServerUrl(serverUrl);
        }
        mContext = context;
        // Must be set before loadTags and before any preference getter, which would otherwise
        // throw on null.
        mPreferences = mContext.getSharedPreferences(sTag, Context.MODE_PRIVATE);
        mSenderId = googleProjectNumber;
        mIsInitialized = true;
        loadTags();
        if (isAvailable(context)) {
            // Registration runs asynchronously, so getDeviceId can still return an old or null
            // value right after initialize.
            registerGcm();
        } else {
            Log.e(sTag, "push notifications are not available: " + getAvailabilityError(context));
        }
    }


    /**
     * Registers the device to receive background GCM messages.
     */
    private void registerGcm() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (mGcm == null) {
                        mGcm = GoogleCloudMessaging.getInstance(mContext);
                    }
                    // Blocking network call, so it runs in doInBackground.
                    String device_id = mGcm.register(mSenderId);
                    msg = "device registered, registration ID: " + device_id;
                    // The identifier is stored before the server update so updateRegistration can
                    // read it back.
                    setDeviceId(device_id);
                    updateRegistration();
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                Log.d(sTag, msg + "\n");
            }
        }.execute(null, null, null);
    }


    /**
     * Initializes the push notification service, including the registration at Google's push notification servers.
     * This method should be called each time the application is started. If the device is already registered, the
     * intialization process should be quick.
     * @param context Context from which registration takes place.
     * @param senderId The sender ID assigned by Google
     * @param apiKey The API key assigned to the application
     * @param apiSecret The secret key assigned to the application
     */
    public void initialize(Context context, String senderId, String apiKey, String apiSecret) {
        this.initialize(context, senderId, apiKey, apiSecret, null);
    }


    public boolean isInitialized() {
        return mIsInitialized;
    }


    /**
     * Checks if GCM is available on the current device.
     * @param context Context from which this method is called.
     * @return True if GCM is available, false otherwise.
     */
    public boolean isAvailable(Context context) {
        int result_code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        return (result_code == ConnectionResult.SUCCESS);
    }


    /**
     * Gets a description of the GCM availability error.
     * @param context Context from which this method is called.
     * @return Human-readable error description.
     */
    public String getAvailabilityError(Context context) {
        // Null means services are available.
        String result = null;
        int error_code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (error_code != ConnectionResult.SUCCESS) {
            result = GooglePlayServicesUtil.getErrorString(error_code);
        }
        return result;
    }


    /**
     * Gets a user-defined alias for the device that provides the application with a human-readable identifier.
     * @return Alias for the device.
     */
    public String getDeviceAlias() {
        // Throws if called before initialize, because mPreferences is set there.
        return mPreferences.getString("device_alias", null);
    }


    /**
     * Sets a user-defined alias for the device that provides the application with a human-readable identifier.
     * @param alias Alias for the device.
     */
    public void setDeviceAlias(String alias) {
        mPreferences.edit().putString("device_alias", alias).commit();
    }


    /**
     * Checks whether incoming push notifications are processed.
     * @return True if incoming push notifications are processed.
     */
    public boolean isReceivingEnabled() {
        // Receiving defaults to enabled when nothing is stored.
        return mPreferences.getBoolean("receiving", true);
    }


    /**
     * Assigns whether incoming push notifications are processed.
     * @param enabled If set to false, incoming push notifications are ignored.
     */
    public void setReceivingEnabled(boolean enabled) {
        mPreferences.edit().putBoolean("receiving", enabled).commit();
    }


    /**
     * Gets the device's registration identifier assigned by the GCM collection servers.
     * @return Registration identifier for this device.
     */
    public String getDeviceId() {
        return mPreferences.getString("device_id", null);
    }


    private void setDeviceId(String deviceId) {
        mPreferences.edit().putString("device_id", deviceId).commit();
    }


    /**
     * Gets the GCM Project Sender ID.
     * @return The # assigned to the project that was registered previously.
     */
    public String getSenderId() {
        return mSenderId;
    }

    /**
     * Add the given tag to the list of tags, if not yet in list
     * @param tag String to add to list of tags
     * @throws IllegalArgumentException if tag is not valid to be added to this list
     */
    public void addTag(String tag) throws IllegalArgumentException {

        // Duplicates are ignored without saving again.
        if (!isValidTag(tag)) {
            throw new IllegalArgumentException("invalid tag");
        } else if (!mTags.contains(tag)) {
            mTags.add(tag);
            saveTags();
        } else {
            System.out.println(String.format(sTag + ":addTag ignored existing tag \"%s\"", tag));
        }

    }


    /**
     * Sets the list of tags to the given list of tags
     * @param tags Strings to set as tags
     * @throws IllegalArgumentException if one of the given strings is not a valid tag
     */
    public void setTags(String... tags) {

        for (String tag : tags) {
            if (!isValidTag(tag)) {
                throw new IllegalArgumentException("invalid tag: " + tag);
            }
        }
        // Checked before replacing, so an invalid tag leaves the old list untouched; duplicates in
        // the arguments are kept.
        mTags = new ArrayList<String>(Arrays.asList(tags));
        saveTags();
    }


    /**
     * Adds the given tag to the list of tags if enable is true, removes it otherwise.
     * @param tag String to add to or remove from the list of tags
     * @throws IllegalArgumentException if tag is not valid to be added to this list
     */
    public void setTag(String tag, boolean enable) {
        // Like addTag, this checks isValidTag; it saves even when nothing changed.
        if (!isValidTag(tag)) {
            throw new IllegalArgumentException("invalid tag");
        }
        boolean exists = hasTag(tag);

        if (exists && !enable) {
            mTags.remove(tag);
        } else if (!exists && enable) {
            mTags.add(tag);
        }
        saveTags();
    }


    /**
     * Remove the given tag from the list of tags
     * @param tag String to remove from the list of tags
     */
    public void removeTag(String tag) {

        boolean removed = mTags.remove(tag) ;

        if (!removed) {
            // The log text names addTag although this is removeTag.
            System.out.println(String.format(sTag + ":addTag did not find tag \"%s\"", tag));
        } else {
            saveTags();
        }
    }


    /**
     * Check whether the given tag is present in the list of tags
     * @param tag String to check for
     * @return true if tag is in the list of tags, otherwise false
     */
    public boolean hasTag(String tag) {
        return mTags.contains(tag);
    }

    /**
     * Stores the current list of tags in the application preferences.
     */
    private void saveTags() {
        StringBuilder builder = new StringBuilder(); // to store the merged tags into
        // create semi-colon delimited list of tag Strings:
        for (String tag : mTags) {
            // Joins with ';', so a tag containing ';' is split into several tags on reload.
            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(tag);
        }

        // store String in application preferences:
        String tags_string = builder.toString();
        mPreferences.edit().putString("tags", tags_string).commit();
    }


    /**
     * Loads the list of tags from the application preferences.
     */
    private void loadTags() {
        // A missing key keeps the current list; an empty stored string reloads as no tags, since
        // split would return [""].
        String tags_string = mPreferences.getString("tags", null);
        if (tags_string != null) {
            String[] tags = tags_string.isEmpty() ? new String[0] : tags_string.split(";");
            mTags = new ArrayList<String>(tags.length);
            for (String tag : tags) {
                mTags.add(tag);
            }
        }
    }


    /**
     * Updates the registered device ID and alias
     */
    public void updateRegistration() {
        String device_id = getDeviceId();
        // Skipped until a registration identifier has been stored.
        if (device_id != null && device_id.length() > 0) {
            String device_alias = getDeviceAlias();
            if (device_alias != null) {
                Log.v(sTag, String.format("updating registration: id '%s', alias '%s'", device_id, device_alias));
            } else {
                Log.v(sTag, String.format("updating registration: id '%s'", device_id));
            }
            // Sends the tags kept in memory, not a fresh reload from preferences.
            super.updateRegistration(device_id, EDeviceType.GCM, device_alias, isReceivingEnabled(), mTags);
        }
    }



}
