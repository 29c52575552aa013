// Stand-in for Facebook SDK 3.x GraphObject: named properties of a Graph answer.
package com.facebook.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facebook SDK 3.x GraphObject is an interface; here, a HashMap-backed class.
 */
public class GraphObject {

	private final Map<String, Object> mProperties = new HashMap<String, Object>();

	public Object getProperty(String name) {
		return mProperties.get(name);
	}

	public void setProperty(String name, Object value) {
		mProperties.put(name, value);
	}

	public <T extends GraphObject> List<T> getPropertyAsList(String name, Class<T> graphObjectClass) {
		List<T> out = new ArrayList<T>();
		for (Object item : (List<?>) mProperties.get(name)) {
			out.add(graphObjectClass.cast(item));
		}
		return out;
	}
}
