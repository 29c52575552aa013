/*
 * Lets a user ask for a password reset by entering an e-mail address. A click on the request
 * button first runs validation, which shows an error dialog when the field is empty, and only then
 * sends a reset request with a progress dialog. On success a confirmation dialog is shown, and
 * closing it with OK or cancelling it returns RESULT_OK with the entered address under the "email"
 * extra and finishes the screen. On failure an error dialog with the server error is shown and the
 * screen stays open.
 */
package nl.velbenix.nnq.activities.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.rest.RestResponse;
import nl.obrorex.codex.views.dialogs.Dialogs;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.BaseActivity;
import nl.velbenix.nnq.rest.requests.user.ResetPasswordRequest;
import nl.velbenix.nnq.security.LoginService;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_password_reset)
public class PasswordResetActivity extends BaseActivity {

	@Bean protected LoginService mLoginService;

	@ViewById(R.id.email) protected EditText mEmail;

	@Click(R.id.request)
	protected void onClickRequest() {
		if(validate())
			doRequest();
	}

	protected void doRequest() {

		// The text is read once here and captured by the listeners below, so the address returned
		// to the caller is the one that was sent, even if the field is edited while the request
		// runs.
		String email = mEmail.getText().toString();

		if(email.isEmpty()) {
			ErrorDialogs.show(this, R.string.error_email_missing);
		} else {
            ResetPasswordRequest request
                    = new ResetPasswordRequest(this, email);
            request.setProgressDialog(R.string.progress_dialog_requesting);
			request.setResultListener(
					new RestRequest.ResultListener() {
						@Override
						public void onRestRequestSuccess(RestResponse response) {
							Dialogs.create(PasswordResetActivity.this, R.string.password_reset_success)
									.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											Intent data = new Intent();
											data.putExtra("email", email);
											setResult(RESULT_OK, data);
											finish();
										}
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											Intent data = new Intent();
											data.putExtra("email", email);
											setResult(RESULT_OK, data);
											finish();
										}
									})
									.show();
						}

						@Override
						public void onRestRequestFailure(RestResponse response, CustomError error) {
							ErrorDialogs.show(PasswordResetActivity.this, R.string.error_password_reset, error);
						}
					}
			);
			request.execute();
		}
	}

    /**
     * Returns false and shows the missing-email dialog only when the field is completely empty;
     * any other text, including only spaces, passes.
     */
    private boolean validate() {
        boolean valid = true;

        if(mEmail.getText().toString().isEmpty()) {
            ErrorDialogs.show(this, R.string.error_email_missing);
            valid = false;
        }

        return valid;
    }

	@Override
	public String getTrackableIdentifier() {
		return "wachtwoordvergeten";
	}
}
