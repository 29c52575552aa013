/*
 * Registers a new account from an email, a nickname, a repeated password and an optional profile
 * picture. After validation, the fields and any picked image file are sent as a CreateUserRequest.
 * On success the activity does not log in itself; it returns the email and password to its caller
 * with RESULT_OK. A picked picture is decoded and compressed to a JPEG file on a background
 * thread, then shown in the image view on the UI thread, and that file is what the next request
 * sends.
 */
package nl.velbenix.nnq.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.images.ImageRequester;
import nl.obrorex.codex.images.ImageUtils;
import nl.obrorex.codex.rest.RestRequest;
import nl.obrorex.codex.rest.RestResponse;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.activities.BaseActivity;
import nl.velbenix.nnq.rest.requests.user.CreateUserRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_register_email)
public class RegisterEmailActivity extends BaseActivity {

    @ViewById(R.id.email)     protected EditText mEmail;
    @ViewById(R.id.nickname)  protected EditText mNickname;
    @ViewById(R.id.password)  protected EditText mPassword;
    @ViewById(R.id.password2) protected EditText mPasswordRepeat;
    @ViewById(R.id.image)     protected ImageView mImageView;

    /**
     * Compressed picture sent with the registration; it is null when no picture was chosen or
     * processing failed, and the request is built with that null.
     */
    private File mImageFile;

    @AfterViews
    public void onAfterViews() {
        // Initialize the image requester.
        mImageRequester = new ImageRequester(this, 0, 1);
    }

    @Click(R.id.button_register)
    protected void onRegisterClick() {
        if(validate()) {
            submit();
        }
    }

    @Click(R.id.image)
    protected void onPictureClick() {
        mImageRequester.requestImage();
    }

    /**
     * Checks email, nickname, password, repeated password and then that the two passwords are
     * equal. It stops at the first problem, so only one dialog shows, and returns true only when
     * every check passes.
     */
    private boolean validate() {
        boolean is_valid = false;

        String email = mEmail.getText().toString();
        if (email.isEmpty()) {
            ErrorDialogs.show(this, R.string.error_email_missing);
        } else {

            String nickname = mNickname.getText().toString();
            if(nickname.isEmpty()) {
                ErrorDialogs.show(this, R.string.error_nickname_missing);
            } else {

                String password = mPassword.getText().toString();
                if (password.isEmpty()) {
                    ErrorDialogs.show(this, R.string.error_password_missing);
                } else {

                    String password_repeat = mPasswordRepeat.getText().toString();
                    if(password_repeat.isEmpty()) {
                        ErrorDialogs.show(this, R.string.error_password_missing_repeat);
                    } else if (!password.equals(password_repeat)) {
                        ErrorDialogs.show(this, R.string.error_password_not_matching);
                    } else {
                        is_valid = true;
                    }
                }
            }
        }

        return is_valid;
    }

    protected void submit() {
        showProgressDialog(R.string.progress_dialog_create_account);

        // The current mImageFile, possibly null, is passed as is.
        CreateUserRequest request = new CreateUserRequest(this, mEmail.getText().toString(),
                mPassword.getText().toString(), mNickname.getText().toString(), mImageFile);

        request.setResultListener(new RestRequest.ResultListener() {
            @Override
            public void onRestRequestSuccess(RestResponse restResponse) {
                hideProgressDialog();
                // doLogin only returns the credentials to the caller, which performs the login.
                doLogin();
            }

            @Override
            public void onRestRequestFailure(RestResponse restResponse, CustomError customError) {
                hideProgressDialog();
                ErrorDialogs.show(RegisterEmailActivity.this, R.string.error_create_user, customError);
            }
        });

        request.execute();
    }

    //region ImageRequester

    private ImageRequester mImageRequester;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The requester decides whether this result belongs to it. Only a picked image triggers
        // the listener, which opens a progress dialog that setImage closes later.
        mImageRequester.onActivityResult(requestCode, resultCode, data, new ImageRequester.Listener() {
            @Override
            public void onImageRequestSuccess(Uri imageUri) {
                showProgressDialog(R.string.progress_dialog_loading);
                processImage(imageUri);
            }
        });
    }

    /**
     * Runs off the main thread because decoding and compressing a picture can be slow; the file is
     * written as JPEG at quality 90 under the name photo.
     */
    @Background
    protected void processImage(Uri imageUri) {
        try {
            Bitmap uncompressedBitmap = ImageUtils.getBitmapFromImage(this, imageUri);
            mImageFile = ImageUtils.compressToJpegFile(this, uncompressedBitmap, "photo", Bitmap.CompressFormat.JPEG, 90);
            setImage(uncompressedBitmap);
        }
        catch(Exception e) {
            mImageFile = null;
            setImage(null);
        }
    }

    /**
     * View changes must happen on the main thread, so the background work hands the bitmap over
     * through this method.
     */
    @UiThread
    protected void setImage(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        hideProgressDialog();
    }

    //endregion

    private void doLogin() {
        // PreLoginActivity reads these email and password extras to start an automatic email
        // login.
        Intent data = new Intent();
        data.putExtra("email", mEmail.getText().toString());
        data.putExtra("password", mPassword.getText().toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

	@Override
	public String getTrackableIdentifier() { return "registreer.email"; }
}
