/*
 * Wraps one integer failure code and names it by indexing REASON_STRINGS, so each constant must
 * equal its string's position, e.g. NO_CONNECTION (4) prints "NoConnection".
 */
package com.dalrodex.ads;

public class CacheFailureReason {
	
	public static final int UNKNOWN = 0;
	public static final int NO_INVENTORY = 1;
	public static final int UNKNOWN_VENDOR_ERROR = 2;
	public static final int PROVIDER_NOT_INITIALIZED = 3;
	public static final int NO_CONNECTION = 4;
	public static final int ALREADY_CACHED = 5;

	private static final String[] REASON_STRINGS = new String[]	{
		"Unknown", // 0
		"NoInventory", // 1
		"UnknownVendorError", // 2
		"ProviderNotInitialized", // 3
		"NoConnection", // 4
		"AlreadyCached", // 5
	};
	
	private int mReason;
	
	public CacheFailureReason(final int reason) {
		mReason = reason;
	}

	public int getReason() {
		return mReason;
	}
	
	@Override
	public String toString() {
		return REASON_STRINGS[mReason];
	}
	
}
