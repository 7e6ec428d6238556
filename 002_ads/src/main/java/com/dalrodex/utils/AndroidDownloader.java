/*
 * Starts a new thread for each call. The thread fetches the URL with one timeout for both
 * connecting and reading, and reads the body only on HTTP 200. It then posts exactly one callback
 * to the main looper: downloadCompleted with the UTF-8 body, or downloadFailed with the status.
 * Nothing is retried or cancelled.
 */
package com.dalrodex.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files off the main thread and hands the result back on the main looper.
 */
public class AndroidDownloader {

	public static void asyncDownloadFileAsString(final String url, final int timeoutMs,
			final AndroidDownloaderCallback callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This stays -1 when the connection throws before a status arrives, which lets
				// downloadFailed tell a missing connection from an HTTP error.
				int status = -1;
				String body = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(timeoutMs);
					connection.setReadTimeout(timeoutMs);
					try {
						status = connection.getResponseCode();
						// Any other status, even another 2xx, is a failure; for example, 404 calls
						// downloadFailed(404). If reading the body throws after a 200,
						// downloadFailed receives 200.
						if (status == HttpURLConnection.HTTP_OK) {
							body = readAll(connection.getInputStream());
						}
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					if (L.isEnabled())
						L.e(e, "Download of %s failed", url);
				}

				// These are copied into final locals so that the posted Runnable can capture them.
				final int resultStatus = status;
				final String resultBody = body;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (resultBody != null)
							callback.downloadCompleted(resultBody);
						else
							callback.downloadFailed(resultStatus);
					}
				});
			}
		}).start();
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			// All the bytes are gathered first and decoded once, so a multibyte character split
			// across two buffer reads still decodes correctly.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
