// Stand-in for loopj SmartImageView: an ImageView that loads the image at a URL on a background thread.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SmartImageView extends ImageView {

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	/** The URL last asked for; a slower earlier load for a reused view must not replace its image. */
	private volatile String mUrl;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** A null URL or a failed load leaves the current image. */
	public void setImageUrl(final String url) {
		mUrl = url;
		if (url == null) {
			return;
		}
		// A new thread per call and no cache, unlike loopj's pooled, cached loader.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					InputStream in = new URL(url).openStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					Log.w("SmartImageView", "could not load " + url, e);
					return;
				}
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && url.equals(mUrl)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}
}
