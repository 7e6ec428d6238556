package com.dalrodex.utils;

/**
 * Result of an AndroidDownloader download, delivered on the main looper.
 */
public interface AndroidDownloaderCallback {

	void downloadCompleted(String data);

	/**
	 * @param httpErrorCode the HTTP status, or a negative value when no connection could be made.
	 */
	void downloadFailed(int httpErrorCode);
}
