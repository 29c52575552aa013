/*
 * Wraps the server's JSON reply by parsing it once in the constructor. The constructor reads the
 * whole body as UTF-8, parses it as one JSON object and keeps three values: the result flag, the
 * raw data value and an optional error. The accessors only return what was stored. An unreadable
 * body or invalid JSON therefore throws from the constructor and never from the accessors.
 */
package nl.velbenix.nnq.rest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.rest.RestResponse;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NnqRestResponse implements RestResponse {
    
    private final boolean mResult;
    private final Object mData;
    private final CustomError mError;

    public NnqRestResponse(HttpResponse response) throws IOException, JSONException {
        
        // Read json
        final BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
        final StringBuilder response_builder = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, so a newline is put back after each line, and
                // the tokener skips the extra trailing whitespace.
                response_builder.append(line).append("\n");
            }
        }
        finally {
            reader.close();
        }
        
        // Parse to object
        JSONTokener json_tokener = new JSONTokener(response_builder.toString());
        JSONObject json_result = new JSONObject(json_tokener);
        
        // A missing data key and a JSON null both give null; otherwise the value is kept as
        // org.json produced it, such as a JSONObject, JSONArray or String.
        mData = !json_result.isNull("data") ? json_result.get("data") : null;
        // A missing or null result counts as false, while a value getBoolean cannot coerce to a
        // boolean throws a JSONException.
        mResult = !json_result.isNull("result") && json_result.getBoolean("result");

        // Parse error
        if (json_result.has("error") && !json_result.isNull("error")) {
            final JSONObject json_error = json_result.getJSONObject("error");
            final String message = !json_error.isNull("message") ? json_error.getString("message") : null;
            // A missing or null code stays a boxed null rather than becoming zero, and is passed
            // to setCode as null.
            final Integer code = !json_error.isNull("code") ? json_error.getInt("code") : null;
            mError = new CustomError().setMessage(message).setCode(code);
        }
        else
            mError = null;
        
    }
    
    @Override
    public boolean isOk() {
        return mResult;
    }

    @Override
    public <T> T getData(Class<T> clazz) {
        // The data is returned only when it is an instance of the requested class, so
        // getData(JSONArray.class) on an object payload returns null instead of throwing
        // ClassCastException.
        return (mData != null && clazz.isAssignableFrom(mData.getClass()))
                ? (T)mData
                : null;
    }

    @Override
    public CustomError getError() {
        return mError;
    }

}
