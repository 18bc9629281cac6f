/*
 * Fetches a request's url on whatever thread runs the task, decodes the bytes into a Bitmap and
 * posts it through a handler on the main looper, where the callback receives it. Cancellation is a
 * volatile flag that is checked twice: once after the download, together with the thread's
 * interrupt status, and again on the main thread, so a cancel that comes after posting still
 * suppresses the callback.
 */
package com.pelverix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the image of a request and hands it to its callback on the main thread.
 */
public class ImageLoadTask implements Runnable {

	private static final String TAG = "ImageLoadTask";

	public interface ImageLoadCallback {
		void onComplete(Bitmap bitmap);
	}

	public interface ImageLoadListener {
		void onComplete(Bitmap bitmap);
	}

	private final Handler handler;
	private final ImageRequest request;
	private ImageLoadCallback callback;
	private volatile boolean cancelled = false;

	public ImageLoadTask(Context context, ImageRequest request) {
		this.handler = new Handler(context.getMainLooper());
		this.request = request;
	}

	public void setCallback(ImageLoadCallback callback) {
		this.callback = callback;
	}

	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		// A failed read is logged and leaves bitmap null, so the callback is given null rather
		// than an exception.
		Bitmap bitmap = null;
		try (InputStream in = new URL(request.getUrl()).openStream()) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.w(TAG, "could not load " + request.getUrl(), e);
		}
		if (cancelled || Thread.currentThread().isInterrupted()) {
			return;
		}
		final Bitmap result = bitmap;
		handler.post(new Runnable() {
			public void run() {
				if (!cancelled) {
					callback.onComplete(result);
				}
			}
		});
	}
}
