/*
 * Reads a whole input stream into text and parses it as JSON with the org.json classes. Each JSON
 * reader first builds the full string through readString and then hands it to a JSONTokener.
 * readJson picks array or object from the first character, while readJsonArray and readJsonObject
 * assume one shape and let the parser throw JSONException otherwise.
 */
package nl.obrorex.codex.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class InputStreamUtils
{
    /**
     * Reads until readLine returns null and adds a newline after every line. CR LF endings come
     * back as LF only, a last line without a terminator still gets one, and an empty stream gives
     * an empty string. The reader is not closed, so the stream stays open for the caller.
     */
    public static String readString(InputStream input_stream, final String charset_name) throws IOException
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(input_stream, charset_name));
        StringBuilder builder = new StringBuilder();

        for (String line;;)
        {
            line = reader.readLine();

            if (line == null)
            {
                break;
            }

            builder.append(line).append("\n");
        }

        return builder.toString();
    }

    public static Object readJson(InputStream input_stream, final String charset_name) throws JSONException, IOException
    {
        Object result;
        String json_string = readString(input_stream, charset_name);
        JSONTokener json_tokener = new JSONTokener(json_string);

        // Only the very first character is tested, so text starting with whitespace falls through
        // to the IOException.
        if (json_string.startsWith("["))
        {
            result = new JSONArray(json_tokener);
        }
        else if (json_string.startsWith("{"))
        {
            result = new JSONObject(json_tokener);
        }
        else
        {
            throw new IOException("JSON must start with \"[\" or \"{\" character");
        }

        return result;
    }

    public static JSONArray readJsonArray(InputStream input_stream, final String charset_name) throws JSONException, IOException
    {
        String json_string = readString(input_stream, charset_name);
        JSONTokener json_tokener = new JSONTokener(json_string);
        JSONArray json_array = new JSONArray(json_tokener);

        return json_array;
    }

    public static JSONObject readJsonObject(InputStream input_stream, final String charset_name) throws JSONException, IOException
    {
        String json_string = readString(input_stream, charset_name);
        JSONTokener json_tokener = new JSONTokener(json_string);
        JSONObject json_object = new JSONObject(json_tokener);

        return json_object;
    }
}
