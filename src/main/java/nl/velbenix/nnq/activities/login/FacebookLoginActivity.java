/*
 * Collects a nickname, then logs in through Facebook with the configured permissions and passes
 * the nickname to the login service. The Facebook SDK reports back through onActivityResult, which
 * forwards the result to the active session and treats a logged-in service as success. Success
 * closes the screen with RESULT_OK; failure shows the shared login error dialog. The progress
 * dialog opened at submit is hidden on both outcomes.
 */
package nl.velbenix.nnq.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.facebook.Session;

import java.util.Arrays;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.velbenix.nnq.Constants;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.BaseActivity;
import nl.velbenix.nnq.security.LoginService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_facebook_login)
public class FacebookLoginActivity extends BaseActivity implements LoginService.LoginResultListener {

	@Bean protected LoginService mLoginService;
	@ViewById(R.id.editTextNickname) protected EditText mNickName;

	@Click(R.id.button_submit)
	public void onSubmit() {
		if(validate()) {
			submit();
		}
	}

	/**
	 * An empty nickname blocks the login and shows an error; any non-empty text passes.
	 */
	private boolean validate() {
		boolean is_valid = false;

		String nickname = mNickName.getText().toString();
		if(!nickname.isEmpty()) {
			is_valid = true;
		} else {
			ErrorDialogs.show(this, R.string.error_nickname_missing);
		}

		return is_valid;
	}

	private void submit() {
		showProgressDialog(R.string.progress_dialog_login);

		mLoginService.login(this, Arrays.asList(Constants.sFacebookLoginPermissions),
				mNickName.getText().toString(), this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The session sees the activity result before isLoggedIn is checked, so the check reflects
		// the state after the SDK has handled it.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

		// Success can be reached here as well as through the listener callback; both paths end in
		// onLoginSuccess.
		if(mLoginService.isLoggedIn()) {
			onLoginSuccess();
		}
	}

	@Override
	public void onLoginSuccess() {
		hideProgressDialog();
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onLoginFailure(CustomError customError) {
		hideProgressDialog();
		PreLoginActivity.sOnLoginFailure(this, customError);
	}

	@Override
	public String getTrackableIdentifier() { return "registreer.facebook"; }
}
