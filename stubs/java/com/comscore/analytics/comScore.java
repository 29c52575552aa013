// Stand-in for the comScore analytics library: keeps and logs the events it is given instead of sending them.
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

import com.comscore.utils.TransmissionMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class comScore {

	/** One event as it would have been sent: "view" or "start", the customer C2 then set, and its labels. */
	public static class Event {
		public final String type;
		public final String customerC2;
		public final HashMap<String, String> labels;

		Event(String type, String customerC2, HashMap<String, String> labels) {
			this.type = type;
			this.customerC2 = customerC2;
			this.labels = labels;
		}
	}

	/** Every event given so far, oldest first. */
	public static final List<Event> sEvents = Collections.synchronizedList(new ArrayList<Event>());

	private static String sPixelUrl;
	private static String sCustomerC2;

	// Nothing is sent, so the context, secret, transmission modes and keep-alive change nothing here.

	public static void setAppContext(Context context) {
	}

	public static synchronized void setPixelURL(String pixelUrl) {
		sPixelUrl = pixelUrl;
	}

	public static void setPublisherSecret(String publisherSecret) {
	}

	public static synchronized String getCustomerC2() {
		return sCustomerC2;
	}

	public static synchronized void setCustomerC2(String customerC2) {
		sCustomerC2 = customerC2;
	}

	public static void allowLiveTransmission(TransmissionMode mode) {
	}

	public static void allowOfflineTransmission(TransmissionMode mode) {
	}

	public static void setKeepAliveEnabled(boolean enabled) {
	}

	public static void view(HashMap<String, String> labels) {
		keep("view", labels);
	}

	public static void start(HashMap<String, String> labels) {
		keep("start", labels);
	}

	private static synchronized void keep(String type, HashMap<String, String> labels) {
		Event event = new Event(type, sCustomerC2, new HashMap<String, String>(labels));
		sEvents.add(event);
		Log.i("comScore", type + " c2=" + sCustomerC2 + " pixel=" + sPixelUrl + " " + event.labels);
	}
}
