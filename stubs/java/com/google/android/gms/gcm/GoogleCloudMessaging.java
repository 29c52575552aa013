// Stand-in for Google Play services GoogleCloudMessaging: hands out a local registration id, kept per app, and reads the type of a received message.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * A new instance on each call here, where Google Play services returns one shared instance.
	 */
	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * Ignores senderIds and never contacts Google's servers or throws, unlike the real register,
	 * which does network I/O.
	 */
	public synchronized String register(String... senderIds) throws IOException {
		SharedPreferences preferences = mContext.getSharedPreferences("local_gcm", Context.MODE_PRIVATE);
		String registrationId = preferences.getString("registration_id", null);
		if (registrationId == null) {
			registrationId = "local-" + UUID.randomUUID();
			preferences.edit().putString("registration_id", registrationId).commit();
		}
		return registrationId;
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
