package nl.obrorex.codex.images;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import nl.obrorex.codex.R;

/**
 * Shows a dialog to capture or pick an image, then turns the matching onActivityResult into a Uri.
 * Request codes must be distinct from each other and from the host's other codes.
 */
public class ImageRequester
{
	private final Activity mActivity;
	private final Fragment mFragment;
	private final int mImageCaptureRequestCode;
	private final int mImagePickRequestCode;
	/**
	 * Set anew on every requestImage() call. A second request before the result arrives replaces
	 * it.
	 */
	private Uri mCapturedImageUri;

	// Our external listener for image request result
	public interface Listener
	{
		/**
		 * Called on success of an image request (ie. we obtained the image uri).
		 * @param imageUri The image uri
		 */
		public void onImageRequestSuccess(Uri imageUri);
	}

	/**
	 * Constructor for an Activity.
	 * @param activity The Activity that we are being used from.
	 * @param imageCaptureRequestCode Request code for when an image is captured.
	 * @param imagePickRequestCode Request code for when an image is picked.
	 */
	public ImageRequester(
			Activity activity,
			int imageCaptureRequestCode,
			int imagePickRequestCode)
	{
		mActivity = activity;
		mFragment = null;
		mImageCaptureRequestCode = imageCaptureRequestCode;
		mImagePickRequestCode = imagePickRequestCode;
	}

	public ImageRequester(
			Fragment fragment,
			int imageCaptureRequestCode,
			int imagePickRequestCode)
	{
		// Read once here, so the fragment must already be attached when this is constructed.
		mActivity = fragment.getActivity();
		mFragment = fragment;
		mImageCaptureRequestCode = imageCaptureRequestCode;
		mImagePickRequestCode = imagePickRequestCode;
	}

	/**
	 * Call this to startup our image request, ie. the overall process of
	 * letting the user capture or choose an existing image form the phone.
	 */
	public void requestImage()
	{
		// Build image file to capture a photo into
		mCapturedImageUri = Uri.fromFile(getImageOutputFile("jpg"));

		// Show selection dialog to user
		final boolean has_camera;
		CharSequence[] items;
		// Without a camera app the list has a single entry, so the index of "existing image" moves
		// from 1 to 0.
		if (!isCameraIntentAvailable(mActivity))
		{
			has_camera = false;
			items = new CharSequence[] {
					mActivity.getString(R.string.request_existing_image)
			};
		}
		else
		{
			has_camera = true;
			items = new CharSequence[] {
					mActivity.getString(R.string.request_new_image),
					mActivity.getString(R.string.request_existing_image)
			};
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (has_camera && which == 0)
				{
					// Request new image by capturing it
					Intent image_capture_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					image_capture_intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageUri);
					if (mFragment != null)
					{
						// Routed through the fragment so the result comes back to the fragment's
						// onActivityResult.
						mFragment.startActivityForResult(image_capture_intent, mImageCaptureRequestCode);
					}
					else
					{
						mActivity.startActivityForResult(image_capture_intent, mImageCaptureRequestCode);
					}
				}
				else if (has_camera && which == 1 || !has_camera && which == 0)
				{
					// Request existing image by picking it
					Intent image_pick_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					if (mFragment != null)
					{
						mFragment.startActivityForResult(image_pick_intent, mImagePickRequestCode);
					}
					else
					{
						mActivity.startActivityForResult(image_pick_intent, mImagePickRequestCode);
					}
				}
			}
		});
		// Cancelling starts nothing, so onActivityResult is never called.
		builder.setNegativeButton(R.string.button_cancel, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Call this from onActivityResult to handle the result of
	 * this image request.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, Listener resultListener)
	{
		// Results that are cancelled, failed or carry an unknown request code are ignored without
		// any callback.
		if (resultCode == Activity.RESULT_OK)
		{
			if (requestCode == mImageCaptureRequestCode)
			{
				Uri image_uri = (data != null ? data.getData() : null);
				if (image_uri != null && mCapturedImageUri != null)
				{
					// When both exist and differ, mCapturedImageUri is used over the returned one.
					if (!mCapturedImageUri.equals(image_uri))
					{
						// Prefer our own output uri over the one returned in data
						image_uri = mCapturedImageUri;
					}
				}
				else if (mCapturedImageUri != null)
				{
					// No uri returned in data, fall back to our own output uri
					image_uri = mCapturedImageUri;
				}

				if (image_uri != null)
				{
					resultListener.onImageRequestSuccess(image_uri);
				}
			}
			else if (requestCode == mImagePickRequestCode)
			{
				// Unlike the capture branch, this assumes data is non-null.
				Uri image_uri = data.getData();
				if (image_uri != null)
				{
					resultListener.onImageRequestSuccess(image_uri);
				}
			}
		}
	}

	/**
	 * Checks if there's an app available that can handle an {@link android.provider.MediaStore#ACTION_IMAGE_CAPTURE} intent.
	 *
	 * @param context The application's environment.
	 * @return True if there's an app to handle the intent, false otherwise.
	 */
	static boolean isCameraIntentAvailable(Context context)
	{
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null)
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			// MATCH_DEFAULT_ONLY counts only activities that can take an implicit intent, the same
			// way the capture intent is sent.
			return (list.size() > 0);
		}
		else
		{
			return false;
		}
	}

	private static File getImageOutputFile(String extension)
	{
		File imagesRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date());
		return new File(imagesRoot, "IMG_" + timeStamp + "." + extension);
	}

} // class
