/*
 * Sends device registration updates to a push back end. initialize and setServerUrl only store the
 * credentials and address, which are read when each updateRegistration call is made. That call
 * builds the Authorization header and JSON body on the caller's thread, then hands them to a new
 * thread that posts once and logs the HTTP status.
 */
package nl.obrorex.pushnotifications.rest;

import android.util.Base64;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Talks to the push back end: POST <serverUrl>/registrations with basic authentication (API key
 * and secret) and a JSON body. Calls return at once; the request runs on its own thread and
 * failures are only logged.
 */
public class RestClient {
    private static final Logger sLogger = LoggerFactory.getLogger(RestClient.class);

    private String mApiKey;
    private String mApiSecret;
    /**
     * Used until setServerUrl is called.
     */
    private String mServerUrl = "http://localhost:8081/push";

    public void initialize(String apiKey, String apiSecret) {
        mApiKey = apiKey;
        mApiSecret = apiSecret;
    }

    public void setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
    }

    /**
     * Tags are stored joined with ';', so only lower-case letters, digits, '_' and '-' are allowed.
     */
    public boolean isValidTag(String tag) {
        return tag != null && tag.matches("[a-z0-9_-]+");
    }

    public void updateRegistration(String deviceId, EDeviceType deviceType, String alias, boolean receivingEnabled, Collection<String> tags) {
        // Header, body and URL are fixed here, before the thread starts, so later changes to the
        // key, secret or server URL do not affect a request already started.
        final String url = mServerUrl + "/registrations";
        final String authorization;
        final byte[] body;
        try {
            authorization = "Basic " + Base64.encodeToString((mApiKey + ":" + mApiSecret).getBytes("UTF-8"), Base64.NO_WRAP);
            body = new JSONObject()
                .put("device_id", deviceId)
                .put("device_type", deviceType.name())
                .put("alias", alias != null ? alias : JSONObject.NULL)
                .put("receiving_enabled", receivingEnabled)
                .put("tags", new JSONArray(tags))
                .toString().getBytes("UTF-8");
        } catch (Exception e) {
            // Encoding or JSON errors end the call without sending any request.
            sLogger.error("could not build the registration update", e);
            return;
        }

        // Each call gets its own thread with no queue, so calls made close together may reach the
        // server in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Authorization", authorization);
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                    int status = connection.getResponseCode();
                    connection.disconnect();
                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, is logged as a warning.
                    if (status == 200) {
                        sLogger.debug("registration updated");
                    } else {
                        sLogger.warn("registration update failed with HTTP status " + status);
                    }
                } catch (Exception e) {
                    sLogger.error("registration update failed", e);
                }
            }
        }).start();
    }
}
