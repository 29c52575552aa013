package nl.obrorex.codex.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks a value out of parsed JSON by a path of object keys separated by '.'; the empty path is
 * the data itself.
 */
public class JsonPathResolver {

	private final String mPath;

	public JsonPathResolver(String path) {
		mPath = path;
	}

	/**
	 * Throws when a key is missing or a step is not a JSON object.
	 */
	public Object resolvePath(Object data) throws JSONException {
		Object result = data;

		if (mPath.length() > 0) {
			// Example: path "a.b" on {"a":{"b":3}} gives 3. Array elements cannot be addressed; a
			// JSONArray on the way throws.
			for (String key : mPath.split("\\.")) {
				if (!(result instanceof JSONObject)) {
					throw new JSONException(String.format("no object to read \"%s\" from in path \"%s\"", key, mPath));
				}
				result = ((JSONObject) result).get(key);
			}
		}

		return result;
	}
}
