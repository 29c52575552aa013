package nl.obrorex.pushnotifications.rest;

/**
 * Kind of push service a device registers with; the name is sent to the push back end.
 */
public enum EDeviceType {
    /**
     * Renaming this constant changes the device_type value the server receives.
     */
    GCM
}
