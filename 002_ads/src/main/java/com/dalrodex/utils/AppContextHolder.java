package com.dalrodex.utils;

import android.content.Context;

/**
 * Holds the application Context for the classes that have none of their own. The app sets it
 * before the ads lifecycle starts.
 */
public class AppContextHolder {

	private static Context sApplicationContext;

	public static void setApplicationContext(Context context) {
		sApplicationContext = context.getApplicationContext();
	}

	public static Context getApplicationContext() {
		return sApplicationContext;
	}
}
