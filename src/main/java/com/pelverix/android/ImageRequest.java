package com.pelverix.android;

/**
 * A request for the image at a url.
 */
public class ImageRequest {

	/**
	 * Fixed at construction, so a task loads and logs the same url.
	 */
	private final String url;

	public ImageRequest(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
