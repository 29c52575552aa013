/*
 * Base for screens that need a logged-in user. While started, it listens for the NnqRestRequest
 * failure broadcast. When the error code says the session is invalid or not active, it logs out
 * locally and shows a dialog that closes the screen. On resume it closes itself if LoginService
 * reports no login, and logout asks for confirmation, then logs out behind a progress dialog and
 * opens the pre-login screen.
 */
package nl.velbenix.nnq.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.login.PreLoginActivity_;
import nl.velbenix.nnq.rest.NnqRestRequest;
import nl.velbenix.nnq.rest.NnqRestResponseCode;
import nl.velbenix.nnq.security.LoginService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@EActivity
public abstract class LoginActivity extends BaseActivity
{
	private static final Logger sLogger = LoggerFactory.getLogger(LoginActivity.class);

	@Bean protected LoginService mLoginService;

	@Override
	public void onStart()
	{
		super.onStart();

		IntentFilter request_failed_filter = new IntentFilter(NnqRestRequest.BROADCAST_ACTION_FAILURE);
		// Registered after super.onStart, so it runs alongside the base push receiver; onStop
		// removes it before the base cleanup runs.
		this.registerReceiver(this.mRequestFailedReceiver, request_failed_filter);
	}

	@Override
	public void onStop()
	{
		this.unregisterReceiver(mRequestFailedReceiver);
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Checked on every resume, so a screen that comes back after the session has ended closes
		// itself.
		if (mLoginService.isLoggedIn() == false)
		{
			sLogger.warn("not logged in, so finishing LoginActivity automatically");
			this.finish();
		}
	}

	private final BroadcastReceiver mRequestFailedReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			sLogger.debug("received request broadcast error");

			// The failure arrives as a CustomError under the "error" extra; any code other than
			// the two session codes is ignored here.
			CustomError error = intent.getParcelableExtra("error");
			int code = error.getCodeValue();

			if (code == NnqRestResponseCode.SESSION_INVALID.intValue() ||
				code == NnqRestResponseCode.SESSION_NOT_ACTIVE.intValue())
			{
				// session is no longer valid, so logout:
				mLoginService.logoutLocally();

				// Both the OK button and cancelling finish the screen, so it does not stay open on
				// an ended session.
				AlertDialog dialog = new AlertDialog.Builder(LoginActivity.this)
					.setTitle(R.string.error_title)
					.setMessage(R.string.error_session_invalid)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface p_dialogInterface, int p_i)
						{
							LoginActivity.this.finish();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface p_dialogInterface)
						{
							LoginActivity.this.finish();
						}
					})
					.create();

				dialog.show();
			}
		}
	};

	protected LoginService getLoginService()
	{
		return (this.mLoginService);
	}

	protected void logout()
	{
		// Asks for confirmation first; the "no" button has a null listener, so it only closes the
		// dialog.
		new AlertDialog.Builder(this)
			.setTitle(R.string.title_logout)
			.setMessage(R.string.confirm_logout)
			.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					LoginActivity.this.doLogout();
				}
			})
			.setNegativeButton(R.string.button_no, null)
			.show();
	}

	private void doLogout()
	{
		// Both callbacks hide the progress dialog, so it does not stay up after the logout call
		// reports back.
		this.showProgressDialog(R.string.progress_dialog_default);

		this.getLoginService().logout(this, new LoginService.LogoutResultListener()
		{
			@Override
			public void onLogoutSuccess()
			{
				LoginActivity.this.hideProgressDialog();

				// On success the screen closes and pre-login opens; on failure the user stays here
				// and sees the error.
				LoginActivity.this.finish();
				PreLoginActivity_.intent(LoginActivity.this).start();
			}

			@Override
			public void onLogoutFailure(CustomError error)
			{
				LoginActivity.this.hideProgressDialog();
				ErrorDialogs.show(LoginActivity.this, R.string.error_logout_failed, error);
			}
		});
	}
}
