package nl.obrorex.pushnotifications;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Extended {@link Intent} class that handles property storage of receieved push notification messages.
 *
 */
public class PushNotificationIntent extends Intent {

    /**
     * Payload keys read directly; custom data uses sExtraPrefix instead.
     */
    public static final String sSoundKey = "sound";
    public static final String sMessageKey = "message";
    public static final String sExtraPrefix = "extra_";
    public static final String sIdentifierKey = "identifier";
    /**
     * Identifier used when none is stored; generated identifiers start at 1.
     */
    private static final int sDefaultIdentifier = 0;

    /**
     * Reads, increments and stores a counter that persists across restarts: stored 4 returns 5.
     * The read and write are not atomic, and the counter wraps to negative after
     * Integer.MAX_VALUE.
     */
    private int createPushNotificationIdentifier(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PushNotificationIntent", Context.MODE_PRIVATE);
        int identifier = prefs.getInt(sIdentifierKey, sDefaultIdentifier);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(sIdentifierKey, ++identifier).commit();
        return identifier;
    }


    /**
     * Creates a push notification intent from the received message.
     *
     * @param context the Context for the current push notification
     * @param intent Contains the message that was received from Google's push notification servers.
     */
    public PushNotificationIntent(Context context, Intent intent) {
        // Copies every extra from the incoming message, including any "identifier" key, which is
        // then overwritten below.
        this.putExtras(intent.getExtras());
        this.setAction(getAction(context));
        this.setPushNotificationIdentifier(createPushNotificationIdentifier(context));
    }


    /**
     * Creates a push notification intent from an intent that has already been converted, for example created from the
     * extras of another Intent.
     * @param intent An intent that contains the necessary push message information.
     */
    public PushNotificationIntent(Intent intent) {
        // Sets no action and no new identifier; both come from the copied extras if present.
        this.putExtras(intent.getExtras());
    }


    /**
     * Gets the action that is used to broadcast the extended push notification intent.
     *
     * @return the action
     */
    public static String getAction(Context context) {
        // For package "com.example" this gives "com.example.NOTIFICATION"; receivers must register
        // for this exact action.
        return context.getPackageName() + ".NOTIFICATION";
    }


    /**
     * Gets the name of the sound file compiled into the application bundle that should be played for this
     * message.
     * @return Filename of the sound file, "default" to play the standard notification sound.
     */
    public String getPushNotificationSound() {
        return getStringExtra(sSoundKey);
    }


    /**
     * Gets the push notification message containing the text that was send to be visualized to the user.
     * @return The text that needs to be broadcasted
     */
    public String getPushNotificationMessage() {
        return getStringExtra(sMessageKey);
    }


    /**
     * Checks whether a specific key is present in the list of additional, predefined data.
     * @param extra The key to check for.
     * @return True if the key is present, false otherwise.
     */
    public boolean hasPushNotificationExtra(String extra) {
        // Custom keys are stored under the prefix, so "color" is looked up as "extra_color".
        return this.hasExtra(sExtraPrefix + extra);
    }


    /**
     * Assigns a new push notification identifier.
     * @param identifier Identifier to assign. Set to null to use a default identifier.
     */
    public void setPushNotificationIdentifier(Integer identifier) {
        // Unboxing null would throw, so null is mapped to the default first.
        this.putExtra(sIdentifierKey, identifier == null ? sDefaultIdentifier : identifier);
    }


    /**
     * Returns the notification identifier assigned to this notification.
     * @return Identifier assigned to this notification.
     */
    public int getPushNotificationIdentifier() {
        return this.getIntExtra(sIdentifierKey, sDefaultIdentifier);
    }


    /**
     * Retrieve extended boolean data from the push intent.
     *
     * @param name The name of the desired item.
     * @param defaultValue the value to be returned if no value of the desired
     * type is stored with the given name.
     *
     * @return the value of an item that previously added with putExtra()
     * or the default value if none was found.
     */
    public boolean getPushNotificationBooleanExtra(String name, boolean defaultValue) {
        return getBooleanExtra(sExtraPrefix + name, defaultValue);
    }


    /**
     * Retrieve extended byte data from the push intent.
     *
     * @param name The name of the desired item.
     * @param defaultValue the value to be returned if no value of the desired
     * type is stored with the given name.
     *
     * @return the value of an item that previously added with putExtra()
     * or the default value if none was found.
     */
    public byte getPushNotificationByteExtra(String name, byte defaultValue) {
        return getByteExtra(sExtraPrefix + name, defaultValue);
    }


    /**
     * Returns the value associated with the given key, or defaultValue if no mapping of the desired type exists for
     * the given key.
     * @param name The name of the desired item.
     * @param defaultValue the value to be returned if no value of the desired
     * type is stored with the given name.
     * @return The value or the specified default value.
     */
    public short getPushNotificationShortExtra(String name, short defaultValue) {
        return getShortExtra(sExtraPrefix + name, defaultValue);
    }


    /**
     * Returns the value associated with the given key, or defaultValue if no mapping of the desired type exists for
     * the given key.
     *
     * @param name The name of the desired item.
     * @param defaultValue the value to be returned if no value of the desired
     * type is stored with the given name.
     *
     * @return The value of an item previously added with putExtra(),
     * or the default value if none was found.
     */
    public char getPushNotificationCharExtra(String name, char defaultValue) {
        return getCharExtra(sExtraPrefix + name, defaultValue);
    }


    /**
     * Returns the value associated with the given key, or defaultValue if no mapping of the desired type exists for
     * the given key.
     *
     * @param name The name of the desired item.
     * @param defaultValue the value to be returned if no value of the desired
     * type is stored with the given name.
     *
     * @return The value of an item previously added with putExtra(),
     * or the default value if none was found.
     */
    public int getPushNotificationIntExtra(String name, int defaultValue) {
        return getIntExtra(sExtraPrefix + name, defaultValue);
    }


    /**
     * Returns the value associated with the given key, or defaultValue if no mapping of the desired type exists for
     * the given key.
     * @param name The name of the desired item.
     * @param defaultValue the value to be returned if no value of the desired
     * type is stored with the given name.
     * @return The value of an item previously added with putExtra(),
     * or the default value if none was found.
     */
    public long getPushNotificationLongExtra(String name, long defaultValue) {
        return getLongExtra(sExtraPrefix + name, defaultValue);
    }


    /**
     * Returns the value associated with the given key, or defaultValue if no mapping of the desired type exists for
     * the given key.
     * @param name The name of the desired item.
     * @param defaultValue the value to be returned if no value of the desired
     * type is stored with the given name.
     * @return The value of an item previously added with putExtra(),
     * or the default value if none was found.
     */
    public float getPushNotificationFloatExtra(String name, float defaultValue) {
        return getFloatExtra(sExtraPrefix + name, defaultValue);
    }


    /**
     * Returns the value associated with the given key, or defaultValue if no mapping of the desired type exists for
     * the given key.
     * @param name The name of the desired item.
     * @param defaultValue the value to be returned if no value of the desired
     * type is stored with the given name.
     * @return The value of an item previously added with putExtra(),
     * or the default value if none was found.
     */
    public double getPushNotificationDoubleExtra(String name, double defaultValue) {
        return getDoubleExtra(sExtraPrefix + name, defaultValue);
    }


    /**
     * Returns the value associated with the given key, or null if no mapping of the desired type exists for
     * the given key.
     * @param name The name of the desired item.
     * @return The value of an item previously added with putExtra(),
     * or null if none was found.
     */
    public String getPushNotificationStringExtra(String name) {
        return getStringExtra(sExtraPrefix + name);
    }


    /**
     * Returns the value associated with the given key, or null if no mapping of the desired type exists for
     * the given key.
     * @param name The name of the desired item.
     * @return The value of an item previously added with putExtra(),
     * or null if none was found.
     */
    public CharSequence getPushNotificationCharSequenceExtra(String name) {
        // Same prefixed lookup as the other getters.
        return getCharSequenceExtra(sExtraPrefix + name);
    }
}
