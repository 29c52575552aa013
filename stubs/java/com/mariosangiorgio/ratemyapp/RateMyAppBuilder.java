// Stand-in for RateMyApp RateMyAppBuilder: sets how many days after the first launch the rating request shows.
package com.mariosangiorgio.ratemyapp;

import android.app.Activity;

public class RateMyAppBuilder {

	private int mDaysBeforeAlert;

	public RateMyAppBuilder setDaysBeforeAlert(int days) {
		mDaysBeforeAlert = days;
		return this;
	}

	public RateMyApp build(Activity activity) {
		return new RateMyApp(activity, mDaysBeforeAlert);
	}
}
