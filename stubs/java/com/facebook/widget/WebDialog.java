// Stand-in for Facebook SDK 3.x WebDialog: the feed dialog, shown as a plain dialog with the post's description and link.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.Session;

/**
 * Only shows text; the SDK's dialog loads the feed page.
 */
public class WebDialog extends AlertDialog {

	WebDialog(Context context, Bundle parameters) {
		super(context);
		setTitle("Facebook");
		setMessage(parameters.getString("description") + "\n\n" + parameters.getString("link"));
		setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok), (DialogInterface.OnClickListener) null);
	}

	public static class FeedDialogBuilder {
		private final Context mContext;
		private final Bundle mParameters;

		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			mContext = context;
			mParameters = parameters;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mParameters);
		}
	}
}
