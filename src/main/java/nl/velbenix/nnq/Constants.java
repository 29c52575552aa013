package nl.velbenix.nnq;

/**
 * App settings. Not final: the start and the tests point the server URLs at the stand-in server.
 */
public class Constants {
    /** Game server REST endpoint; absolute, without "?". */
    public static String sServerUrl = "http://localhost:8080/api";
    /** Web site base, without trailing slash. */
    public static String sServerUrlBase = "http://localhost:8080";

    /** Read permissions asked at Facebook login. */
    public static String[] sFacebookLoginPermissions = {"public_profile", "email"};
    /** Read permissions needed to list the Facebook friends. */
    public static String[] sFacebookConnectPermissions = {"user_friends"};

    /**
     * Read once in NnqApplication.onCreate to set up push; values changed after that are not
     * picked up.
     */
    public static String sPushSenderId = "nnq-push-sender";
    public static String sPushApiKey = "nnq-push-key";
    public static String sPushApiSecret = "nnq-push-secret";
    public static String sPushServerUrl = "http://localhost:8080/push";
}
