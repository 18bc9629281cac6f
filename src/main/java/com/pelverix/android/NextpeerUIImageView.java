package com.pelverix.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that loads its image from a url on a shared thread pool.
 */
public final class NextpeerUIImageView extends ImageView {

	/**
	 * One pool of four threads is shared by every instance, so at most four images download at
	 * once and the rest wait in its queue. cancelAllTasks replaces it.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(4);

	private String url;
	
	private ImageLoadTask loadTask;

	/**
	 * Create the ImageView with the given context.
	 * @param context
	 */
	public NextpeerUIImageView(Context context) {
		super(context);
	}

	/**
	 * Create the ImageView with the given context and attributes.
	 * @param context
	 * @param attrs
	 */
	public NextpeerUIImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Create the ImageView with the given context with the specified style.
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public NextpeerUIImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * The placeholder is shown only when loading yields no bitmap, while the resource is set at
	 * once. The listener, if any, gets the result even when it is null.
	 */
	private void loadImage(String url, final Integer placeholderPictureId, final Integer resource, ImageLoadTask.ImageLoadListener listener) {
		// Repeating the current url does nothing, even if the earlier load failed. A null url is
		// always loaded when nothing has been requested yet.
		if (this.url == null || !TextUtils.equals(this.url, url)) {
			ImageRequest request = new ImageRequest(url);
			this.url = url;
			// Clearing the old bitmap keeps the previous image from showing while the new one
			// loads.
			setImageBitmap(null);
			if (resource != null) {
				super.setImageResource(resource);
			}

			// Only one task is tracked per view, so the earlier one is cancelled before its
			// replacement starts.
			if (loadTask != null) {
				loadTask.cancel();
				loadTask = null;
			}
			
			loadTask = new ImageLoadTask(getContext(), request);
			loadTask.setCallback(new ImageLoadTask.ImageLoadCallback() {

				@Override
				public void onComplete(Bitmap bitmap) {
					if (bitmap != null) {
						// Non-square bitmaps switch the view to CENTER_CROP. The scale type is
						// never set back, so later square images keep it too.
						if (bitmap.getWidth() != bitmap.getHeight()) {
							setScaleType(ScaleType.CENTER_CROP);
						}
						setBackgroundColor(Color.TRANSPARENT);
						setImageBitmap(bitmap);
					} else if (placeholderPictureId != null) {
						setImageResource(placeholderPictureId);
					}
					if (listener != null) {
						listener.onComplete(bitmap);
					}
				}
				
			});

			executor.execute(loadTask);
		}
	}

	/**
	 * shutdownNow interrupts running loads and drops queued ones for every view. The new pool lets
	 * later setImageUrl calls still run.
	 */
	static public void cancelAllTasks() {
		executor.shutdownNow();
		executor = Executors.newFixedThreadPool(4);
	}

	/**
	 * Returns the url of the image last requested for this view.
	 * @return url of the requested image, null if none was requested.
	 */
	public final String getUrl() {
		return url;
	}

	/**
	 * Loads and populates this ImageView with the image provided in the url argument.
	 * Subsequent calls do nothing unless the image requested is different from the current one.
	 * @param url the url of the image to be loaded and displayed 
	 */
	public final void setImageUrl(String url) {
		loadImage(url, null, null, null);
	}
	
	public final void setImageUrl(String url, ImageLoadTask.ImageLoadListener listener) {
		loadImage(url, null, null, listener);
	}
	
	/**
	 * The same id is used both as the immediate image and as the fallback when loading fails.
	 */
	public final void setImageUrl(String url, Integer placeholderPictureId) {
		loadImage(url, placeholderPictureId, placeholderPictureId, null);
	}

	public final void setImageUrl(String url, Integer placeholderPictureId, ImageLoadTask.ImageLoadListener listener) {
		loadImage(url, placeholderPictureId, placeholderPictureId, listener);
	}

	
	/**
	 * Loads and populates this ImageView with the image provided in the url argument.
	 * Subsequent calls do nothing unless the image requested is different from the current one.
	 * @param url the url of the image to be loaded and displayed 
	 * @param placeholderPictureId image to be displayed if loading yields no bitmap
	 * @param resource a reference to a resource that is set immediately (no further checks will be made)
	 */
	public final void setImageUrl(String url, Integer placeholderPictureId, Integer resource) {
		loadImage(url, placeholderPictureId, resource, null);
	}
	
	public final void setImageUrl(String url, Integer placeholderPictureId, Integer resource, ImageLoadTask.ImageLoadListener listener) {
		loadImage(url, placeholderPictureId, resource, listener);
	}

}
