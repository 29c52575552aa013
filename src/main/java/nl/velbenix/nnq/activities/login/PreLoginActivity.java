/*
 * Entry screen offering Facebook login, email login and account creation, which routes every
 * outcome to the game list, the tutorial or a further login step. Email login and registration run
 * as child activities started for result, with ActivityResult ordinals as request codes. Facebook
 * login starts here and completes through the session in onActivityResult, while
 * mIsWaitingForFacebook keeps the progress dialog open. After a successful login this screen
 * finishes itself and starts the next one.
 */
package nl.velbenix.nnq.activities.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

import java.util.Arrays;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.velbenix.nnq.ActivityResult;
import nl.velbenix.nnq.Constants;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.BaseActivity;
import nl.velbenix.nnq.activities.game.GameListActivity_;
import nl.velbenix.nnq.activities.utils.TutorialActivity_;
import nl.velbenix.nnq.security.LoginService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_pre_login)
public class PreLoginActivity extends BaseActivity implements LoginService.LoginResultListener {

	@Bean protected LoginService mLoginService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * Set when the Facebook login starts and cleared on a cancelled result, success or failure.
	 * While it is set, the fallback branch of onActivityResult leaves the progress dialog open.
	 */
	private boolean mIsWaitingForFacebook = false;

	@Click(R.id.login_facebook)
	public void doLoginFacebook() {
		showProgressDialog(R.string.progress_dialog_login);

		mLoginService.login(this, Arrays.asList(Constants.sFacebookLoginPermissions), this);
		mIsWaitingForFacebook = true;
	}

	@Click(R.id.login_email)
	public void doLoginEmail() {
		EmailLoginActivity_.intent(this).startForResult(ActivityResult.LOGIN_EMAIL.ordinal());
	}

	@Click(R.id.create_account)
	public void doCreateAccount() {
		RegisterEmailActivity_.intent(this).startForResult(ActivityResult.REGISTER_EMAIL.ordinal());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to the Facebook session when one exists, since the request code alone
		// is not checked against the SDK here.
		if(Session.getActiveSession() != null) {
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
		}

		// Any cancelled result while waiting, including one from a child activity, ends the
		// Facebook wait, so the fallback branch below can hide the dialog.
		if(mIsWaitingForFacebook) {
			if(resultCode == Activity.RESULT_CANCELED) {
				mIsWaitingForFacebook = false;
			}
		}

		// Results from registration, the Facebook username step or the post-registration email
		// login all count as a new account.
		boolean new_account_request =
				requestCode == ActivityResult.REGISTER_EMAIL.ordinal() ||
				requestCode == ActivityResult.FACEBOOK_USERNAME.ordinal() ||
				requestCode == ActivityResult.LOGIN_EMAIL_NEW_USER.ordinal();

		// The new-account test must come before the plain logged-in test; otherwise a new user
		// would skip the tutorial and go straight to the game list.
		if(new_account_request && resultCode == Activity.RESULT_OK && mLoginService.isLoggedIn()) {
			onNewAccountCreatedAndLoggedIn();
		}
		else if(mLoginService.isLoggedIn()) {
			onLoginSuccess();
		}
		else if(requestCode == ActivityResult.REGISTER_EMAIL.ordinal() && resultCode == Activity.RESULT_OK) {
			String email = data.getStringExtra("email");
			String password = data.getStringExtra("password");

			EmailLoginActivity_.intent(this)
					.emailExtra(email)
					.passwordExtra(password)
					.startForResult(ActivityResult.LOGIN_EMAIL_NEW_USER.ordinal());
		}
		else {
			if(!mIsWaitingForFacebook) {
				hideProgressDialog();
			}
		}
	}

	private void onNewAccountCreatedAndLoggedIn() {
		mIsWaitingForFacebook = false;
		hideProgressDialog();

		// finish only marks this screen for closing, so the following start still runs and the
		// tutorial replaces this screen instead of sitting above it.
		finish();
		TutorialActivity_.intent(this).start();
	}

	/**
	 * The UiThread annotation runs the dialog and navigation work on the main thread, whatever
	 * thread the login service calls back on.
	 */
	@Override
	@UiThread
	public void onLoginSuccess() {
		mIsWaitingForFacebook = false;
		hideProgressDialog();

		finish();
		GameListActivity_.intent(this).start();
	}

	@Override
	@UiThread
	public void onLoginFailure(CustomError customError) {
		mIsWaitingForFacebook = false;
		hideProgressDialog();

		sOnLoginFailure(this, customError);
	}

	/**
	 * Shared by all login screens. The failure prefix is followed by the error's localized
	 * message, or by the generic retry text when the error has none.
	 */
	public static void sOnLoginFailure(Context context, CustomError customError) {
		String reason;
		if(customError.getLocalizedMessage() != null) {
			reason = customError.getLocalizedMessage();
		} else {
			reason = context.getString(R.string.error_retry_later);
		}

		ErrorDialogs.show(context, context.getString(R.string.error_login_failed_prefix) + reason);
	}

	@Override
	public String getTrackableIdentifier() {
		return "hoofdmenu";
	}
}
