// Stand-in for RateMyApp: counts launches and, once enough days have passed since the first launch, asks the user to rate the app.
package com.mariosangiorgio.ratemyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateMyApp {

	private static final String KEY_LAUNCHES = "launches";
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private static final String KEY_STOPPED = "stopped";

	private final Activity mActivity;
	private final int mDaysBeforeAlert;
	private final SharedPreferences mPreferences;

	RateMyApp(Activity activity, int daysBeforeAlert) {
		mActivity = activity;
		mDaysBeforeAlert = daysBeforeAlert;
		mPreferences = activity.getSharedPreferences("ratemyapp", Activity.MODE_PRIVATE);
	}

	public void appLaunched() {
		if (mPreferences.getBoolean(KEY_STOPPED, false)) {
			return;
		}
		long now = System.currentTimeMillis();
		long firstLaunch = mPreferences.getLong(KEY_FIRST_LAUNCH, now);
		mPreferences.edit()
				.putInt(KEY_LAUNCHES, mPreferences.getInt(KEY_LAUNCHES, 0) + 1)
				.putLong(KEY_FIRST_LAUNCH, firstLaunch)
				.commit();
		if (now - firstLaunch >= mDaysBeforeAlert * 24L * 60 * 60 * 1000) {
			showDialog();
		}
	}

	private void showDialog() {
		new AlertDialog.Builder(mActivity)
				.setTitle("Beoordeel deze app")
				.setMessage("Vind je deze app leuk? Geef hem dan een beoordeling in Google Play. Bedankt!")
				.setPositiveButton("Beoordelen", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPreferences.edit().putBoolean(KEY_STOPPED, true).commit();
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mActivity.getPackageName())));
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPreferences.edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).commit();
					}
				})
				.setNegativeButton("Nee, bedankt", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPreferences.edit().putBoolean(KEY_STOPPED, true).commit();
					}
				})
				.show();
	}
}
