/*
 * Static helpers over a Context. They read the debuggable flag, map the active network to a
 * CONNECTION_TYPE, format with Locale.US, and map the installer package name to a PackageOrigin.
 * The null-context checks let isDebuggable and getConnectionType run before any context exists,
 * while getPackageOrigin requires one.
 */
package com.dalrodex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Android helpers: build flags, connection type, formatting and the store an app came from.
 */
public class AndroidUtils {

	/**
	 * Both names are compared exactly against the result of getInstallerPackageName.
	 */
	private static final String AMAZON_INSTALLER = "com.amazon.venezia";
	private static final String GOOGLE_PLAY_INSTALLER = "com.android.vending";

	public static enum CONNECTION_TYPE {
		Offline,
		Wifi,
		Mobile,
		Ethernet,
		Other
	}

	/**
	 * The store an app package was installed from.
	 */
	public static class PackageOrigin {
		public static enum Origin {
			Amazon,
			GooglePlay,
			Unknown
		}

		private final Origin mOrigin;

		/**
		 * The constructor is package-private, so outside this package an origin comes only from
		 * getPackageOrigin.
		 */
		PackageOrigin(Origin origin) {
			mOrigin = origin;
		}

		public Origin getOrigin() {
			return mOrigin;
		}
	}

	/**
	 * False without a context.
	 */
	public static boolean isDebuggable(Context context) {
		// The flags are read at call time, so a change to them, such as the one
		// UnityAdsMethodsTest makes, is seen by the next call.
		return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Offline without a context or an active, connected network.
	 */
	@SuppressWarnings("deprecation")
	public static CONNECTION_TYPE getConnectionType(Context context) {
		if (context == null) {
			return CONNECTION_TYPE.Offline;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as Offline.
		if (info == null || !info.isConnected()) {
			return CONNECTION_TYPE.Offline;
		}
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return CONNECTION_TYPE.Wifi;
			case ConnectivityManager.TYPE_MOBILE:
				return CONNECTION_TYPE.Mobile;
			case ConnectivityManager.TYPE_ETHERNET:
				return CONNECTION_TYPE.Ethernet;
			// Any type without a case here, such as Bluetooth or VPN, maps to Other.
			default:
				return CONNECTION_TYPE.Other;
		}
	}

	/**
	 * The connection type's name, as every ads report ends with it after "conn=".
	 */
	public static String getConnectivityReport(Context context) {
		return getConnectionType(context).name();
	}

	public static String usFormat(String format, Object... args) {
		// Locale.US keeps the same decimal point on every device; for example, %.1f of 2.5 gives
		// "2.5" rather than "2,5".
		return String.format(Locale.US, format, args);
	}

	@SuppressWarnings("deprecation")
	public static PackageOrigin getPackageOrigin(Context context, String packageName) {
		// A null installer, as for an install through adb, matches neither name and gives Unknown.
		String installer = context.getPackageManager().getInstallerPackageName(packageName);
		if (AMAZON_INSTALLER.equals(installer)) {
			return new PackageOrigin(PackageOrigin.Origin.Amazon);
		} else if (GOOGLE_PLAY_INSTALLER.equals(installer)) {
			return new PackageOrigin(PackageOrigin.Origin.GooglePlay);
		}
		return new PackageOrigin(PackageOrigin.Origin.Unknown);
	}
}
