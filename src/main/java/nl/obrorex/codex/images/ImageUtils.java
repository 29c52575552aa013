package nl.obrorex.codex.images;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils
{
	/**
	 * Returns the clockwise rotation in degrees: 0, 90, 180 or 270. Flipped or unknown
	 * orientations give 0.
	 */
	public static int getImageOrientation(Context context, Uri imageUri, String path) throws IOException
	{
		context.getContentResolver().notifyChange(imageUri, null);
		final File imageFile = new File(path);

		// Reads EXIF from the file path, not the Uri, so a path is needed even for content Uris.
		ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
		int orientation = exif.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		int rotate = 0;
		switch(orientation)
		{
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
		}

		return rotate;
	}


	/**
	 * Reads bitmap from image uri, handles EXIF oritientation and only decodes at (maximum) the display size without losing aspect ratio.
	 * @param context The Context
	 * @param imageUri The image uri
	 * @return The Bitmap
	 */
	public static Bitmap getBitmapFromImage(Context context, Uri imageUri) throws IOException
	{
		String selectedImagePath = imageUri.getPath();

		// Content Uris are resolved through MediaStore's DATA column to get a file path for
		// reading EXIF.
		if (imageUri.getScheme().equalsIgnoreCase("content"))
		{
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = context.getContentResolver().query(imageUri, projection, null, null, null);
			try
			{
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();

				selectedImagePath = cursor.getString(column_index);
			}
			finally
			{
				cursor.close();
			}
		}

		// Determine orientation
		int exif_rotation = getImageOrientation(context, imageUri, selectedImagePath);

		InputStream input_stream = context.getContentResolver().openInputStream(imageUri);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true; // Just decode the header so we get the scaling information
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
		// returned.
		BitmapFactory.decodeStream(input_stream, null, options);
		// The stream is used up by the bounds pass, so it is opened again for the real decode.
		input_stream.close();
		options.inSampleSize = 1;

		// Determine minimal x and y ratio to keep aspect ratio
		final int screen_width = context.getResources().getDisplayMetrics().widthPixels;
		final int screen_height = context.getResources().getDisplayMetrics().heightPixels;

		// Increase inSampleSize to the minimal factor needed to fit
		while (options.outHeight / options.inSampleSize > screen_height
				|| options.outWidth / options.inSampleSize > screen_width)
		{
			options.inSampleSize++;
		}

		options.inJustDecodeBounds = false; // Now that we know the inSampleSize, decode the actual bitmap

		input_stream = context.getContentResolver().openInputStream(imageUri);
		Bitmap bitmap = BitmapFactory.decodeStream(input_stream, null, options);
		input_stream.close();

		// Rotate according to the EXIF orientation
		Matrix matrix = new Matrix();
		matrix.postRotate(exif_rotation);
		// With a rotation of 0 this may return the decoded bitmap itself instead of a copy.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}


	/**
	 * Compresses given bitmap to temporary JPEG file.
	 * @param bitmap The Bitmap to read from
	 * @param fileName The output filename prefix
	 * @return The File
	 */
	public static File compressToJpegFile(
			Context context,
			Bitmap bitmap,
			String fileName,
			Bitmap.CompressFormat format,
			int rate) throws IOException
	{
		File output_dir = context.getCacheDir();
		// createTempFile adds random characters after the prefix, so the prefix needs at least 3
		// characters. The ".jpg" suffix is used whatever format is passed.
		File output_file = File.createTempFile(fileName, ".jpg", output_dir);
		OutputStream output_stream = new FileOutputStream(output_file);
		try
		{
			bitmap.compress(format, rate, output_stream);
		}
		finally
		{
			output_stream.close();
		}
		return output_file;
	}

} // class
