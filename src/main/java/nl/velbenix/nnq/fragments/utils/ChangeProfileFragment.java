/*
 * Lets the signed-in user edit email, nickname, password and avatar, and sends the changes to the
 * server. The form fields are filled from the login service's user and checked by validate when
 * the save menu item is chosen. submit then sends an update request whose User result is stored in
 * the local database and shown again. An avatar picked or captured through the image requester
 * comes back via onActivityResult, is decoded and compressed on a background thread into
 * mImageFile, and that file goes out with the next submit. Both password fields start with a
 * placeholder, so leaving them untouched means no new password is sent.
 */
package nl.velbenix.nnq.fragments.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;

import java.io.File;

import nl.obrorex.codex.error.CustomError;
import nl.obrorex.codex.images.ImageRequester;
import nl.obrorex.codex.images.ImageUtils;
import nl.obrorex.codex.sqlite.RestToSqlitePersister;
import nl.obrorex.codex.views.dialogs.ErrorDialogs;
import nl.velbenix.nnq.ActivityResult;
import nl.velbenix.nnq.R;
import nl.velbenix.nnq.fragments.LoginFragment;
import nl.velbenix.nnq.models.User;
import nl.velbenix.nnq.rest.requests.user.UpdateUserRequest;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Fragment for changing profile information
 */
@EFragment(R.layout.fragment_change_profile)
@OptionsMenu(R.menu.change_profile)
public class ChangeProfileFragment extends LoginFragment {

    //
    // Private static variables
    //

    private static final String sPasswordPlaceHolder = "$!_.._!$";

    //
    // Protected member variables
    //

    @ViewById(R.id.avatar)
    protected SmartImageView mImageView;

    @ViewById(R.id.email)
    protected EditText mEmail;

    @ViewById(R.id.nickname)
    protected EditText mNickname;

    @ViewById(R.id.password)
    protected EditText mPassword;

    @ViewById(R.id.password2)
    protected EditText mPasswordRepeat;

    //
    // Private member variables
    //

    private ImageRequester mImageRequester;
    /**
     * Compressed avatar held until the next submit; null means no new image is sent, and a failed
     * image load sets it back to null.
     */
    private File mImageFile;

    //
    // Lifecycle methods
    //

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the save item even when validation fails, so the press is consumed
        // either way; other items go to the superclass.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_save:
                if (validate()) {
                    submit();
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The requester calls back only with an image from a successful capture or pick; the
        // progress dialog opened here is closed by setImage once processing ends.
        mImageRequester.onActivityResult(requestCode, resultCode, data, new ImageRequester.Listener() {
            @Override
            public void onImageRequestSuccess(Uri imageUri) {
                showProgressDialog(R.string.progress_dialog_loading);
                processImage(imageUri);
            }
        });
    }

    @AfterViews
    public void initialize() {
        // The enum ordinals act as two distinct request codes, one for camera capture and one for
        // gallery pick, which onActivityResult later hands back to this requester.
        mImageRequester = new ImageRequester(this, ActivityResult.IMAGE_CAPTURE.ordinal(), ActivityResult.IMAGE_PICK.ordinal());

        // password fields will indicate if a password is set by prefilling with a (none-matching) placeholder
        mPassword.setText(sPasswordPlaceHolder);
        mPasswordRepeat.setText(sPasswordPlaceHolder);

        // focus listener to remove the place holder passwords
        mPassword.setOnFocusChangeListener(mPasswordFocusListener);
        mPasswordRepeat.setOnFocusChangeListener(mPasswordFocusListener);
    }

    @AfterViews
    public void updateViews() {
        // Also called after a successful update, so the widgets show the values just stored.
        User user = getLoginService().getUser();

        // fill widgets with current values
        mEmail.setText(user.email);
        mNickname.setText(user.nickname);
        // A null or empty avatar URL falls back to the bundled default image.
        if (user.avatar != null && !user.avatar.isEmpty()) {
            mImageView.setImageUrl(user.avatar);
        } else {
            mImageView.setImageResource(R.drawable.default_avatar);
        }
    }

    //
    // Interface methods
    //

    @Click(R.id.button_avatar)
    protected void onAvatarButtonClick() {
        mImageRequester.requestImage();
    }

    @Click(R.id.avatar)
    protected void onAvatarClick() {
        // Tapping the image itself behaves like the avatar button.
        onAvatarButtonClick();
    }

    //
    // Private methods
    //

    /**
     * Validates form information and returns if valid or not
     */
    private boolean validate() {
        boolean valid = false;

        // check required values
        if (mEmail.getText().toString().isEmpty()) {
            ErrorDialogs.show(getActivity(), R.string.error_email_missing);
        } else {
            // check if passwords match, if any fill in
            String password = mPassword.getText().toString();
            String password_repeat = mPasswordRepeat.getText().toString();
            // An empty first password skips the match check, and an untouched form passes because
            // both fields hold the same placeholder; only the first failing rule shows an error
            // dialog.
            if (password != null && !password.isEmpty() && !password.equals(password_repeat)) {
                ErrorDialogs.show(getActivity(), R.string.error_password_not_matching);
            } else {
                valid = true;
            }
        }

        return valid;
    }

    /**
     * Submits the profile information of the user
     */
    private void submit() {
        String password = mPassword.getText().toString();
        // An untouched placeholder becomes null, so the request carries no new password.
        if (password.equals(sPasswordPlaceHolder)) {
            password = null;
        }
        UpdateUserRequest request = new UpdateUserRequest(getActivity(), getLoginService().getSession(),
                mEmail.getText().toString(), password, mNickname.getText().toString(), mImageFile);
        RestToSqlitePersister persister = new RestToSqlitePersister(request, getDatabaseHelper().getWritableDatabase());
        // The empty key maps the response to a User row; both callbacks close the progress dialog,
        // and on success the widgets are reloaded from the login service.
        persister.addMapping("", User.class, new RestToSqlitePersister.ResultListener() {
            @Override
            public void onUpdateSuccess(Class<?> aClass, Object[] objects) {
                hideProgressDialog();
                Toast.makeText(getActivity(), R.string.toast_profile_updated, Toast.LENGTH_SHORT).show();
                updateViews();
            }

            @Override
            public void onUpdateFailure(Class<?> aClass, CustomError customError) {
                hideProgressDialog();
                ErrorDialogs.show(getActivity(), R.string.error_update_profile, customError);
            }
        });
        persister.execute();
    }

    @Background
    protected void processImage(Uri image_uri) {
        try {
            final Bitmap uncompressed_bitmap = ImageUtils.getBitmapFromImage(getActivity(), image_uri);
            // The decoded bitmap is written to a JPEG file at quality 90 for upload, while the
            // full bitmap is kept for the preview.
            mImageFile = ImageUtils.compressToJpegFile(getActivity(), uncompressed_bitmap, "photo", Bitmap.CompressFormat.JPEG, 90);
            setImage(uncompressed_bitmap);
        } catch (Exception e) {
            // Any failure clears the preview and the file to send, and still reaches setImage, so the
            // progress dialog is always closed.
            mImageFile = null;
            setImage(null);
        }
    }

    @UiThread
    protected void setImage(Bitmap bitmap) {
        // Runs on the UI thread because processImage calls it from a background thread.
        mImageView.setImageBitmap(bitmap);
        hideProgressDialog();
    }

    //
    // Private member variables
    //

    private View.OnFocusChangeListener mPasswordFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Fires whenever either field gains or loses focus; while the placeholder is still
            // present both fields are cleared together, and once the user has typed anything the
            // check fails and their text is kept.
            if (mPassword.getText().toString().equals(sPasswordPlaceHolder)) {
                mPassword.setText("");
                mPasswordRepeat.setText("");
            }
        }
    };
}
