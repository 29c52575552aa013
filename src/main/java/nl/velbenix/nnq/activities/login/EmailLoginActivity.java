/*
 * Logs a user in with email and password and finishes with RESULT_OK once the login service
 * reports success. The emailExtra and passwordExtra extras can prefill the fields, and when both
 * are given the login is submitted at once; PreLoginActivity uses this to sign in a freshly
 * registered account. Failures are shown through PreLoginActivity.sOnLoginFailure, and a completed
 * password reset prefills the email field.
 */
package nl.velbenix.nnq.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.listeners.OnReturnActionListener;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.velbenix.nnq.ActivityResult;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.BaseActivity;
import nl.velbenix.nnq.activities.utils.PasswordResetActivity_;
import nl.velbenix.nnq.security.LoginService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_email_login)
public class EmailLoginActivity extends BaseActivity implements LoginService.LoginResultListener {

	@Bean protected LoginService mLoginService;

	@Extra protected String emailExtra;
	@Extra protected String passwordExtra;

	@ViewById(R.id.email)    protected EditText mEmail;
	@ViewById(R.id.password) protected EditText mPassword;

	@AfterViews
	protected void onAfterViews() {
		// Pressing the keyboard return action in the password field acts like the login button,
		// validation included.
		mPassword.setOnEditorActionListener(new OnReturnActionListener() {
			@Override
			public void onReturnAction(TextView view) {
				tryLogin();
			}
		});

		if(emailExtra != null) mEmail.setText(emailExtra);
		if(passwordExtra != null) mPassword.setText(passwordExtra);

		// This automatic submit bypasses validate(), so the extras are sent exactly as given.
		if(emailExtra != null && passwordExtra != null) {
			submit();
		}
	}

	@Click(R.id.loginButton)
	protected void tryLogin() {
		if(validate()) {
			submit();
		}
	}

	@Click(R.id.forgotten_password)
	protected void onPasswordForgottenClick() {
		PasswordResetActivity_.intent(this).startForResult(ActivityResult.RESET_PASSWORD.ordinal());
	}

	/**
	 * Checks the email before the password and shows only the first missing one. Whitespace-only
	 * text still counts as filled, because only isEmpty is tested.
	 */
	private boolean validate() {
		boolean is_valid = false;

		String email = mEmail.getText().toString();
		if(email.isEmpty()) {
			ErrorDialogs.show(this, R.string.error_email_missing);
		} else {
			String password = mPassword.getText().toString();
			if(password.isEmpty()) {
				ErrorDialogs.show(this, R.string.error_password_missing);
			} else {
				is_valid = true;
			}
		}

		return is_valid;
	}

	private void submit() {
		String email = mEmail.getText().toString();
		String password = mPassword.getText().toString();

		// This activity is both the context and the listener, so the result arrives at
		// onLoginSuccess or onLoginFailure below.
		mLoginService.login(this, email, password, this);
	}

	@Override
	public void onLoginSuccess() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onLoginFailure(CustomError customError) {
		PreLoginActivity.sOnLoginFailure(this, customError);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful reset that carries an email extra changes the form: the address is
		// filled in and focus moves to the password field.
		if(requestCode == ActivityResult.RESET_PASSWORD.ordinal() && resultCode == Activity.RESULT_OK) {
			if(data.hasExtra("email")) {
				String email = data.getStringExtra("email");
				mEmail.setText(email);
				mPassword.requestFocus();
			}
		}
	}

	@Override
	public String getTrackableIdentifier() { return "login.email";	}
}
