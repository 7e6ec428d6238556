package com.dalrodex.utils;

import android.util.Log;

import com.dalrodex.playscapeapp.DalrodexConfig;

/**
 * The library's log. Messages are formatted the US way and written to android.util.Log; callers
 * check isEnabled() first, which follows the settings' DebugMode.
 */
public class L {

	private static final String TAG = "Dalrodex";

	public static boolean isEnabled() {
		return DalrodexConfig.getInstance().getDebugMode();
	}

	public static void d(String format, Object... args) {
		Log.d(TAG, AndroidUtils.usFormat(format, args));
	}

	public static void i(String format, Object... args) {
		Log.i(TAG, AndroidUtils.usFormat(format, args));
	}

	public static void w(String format, Object... args) {
		Log.w(TAG, AndroidUtils.usFormat(format, args));
	}

	public static void e(String format, Object... args) {
		Log.e(TAG, AndroidUtils.usFormat(format, args));
	}

	public static void e(Throwable throwable, String format, Object... args) {
		Log.e(TAG, AndroidUtils.usFormat(format, args), throwable);
	}
}
