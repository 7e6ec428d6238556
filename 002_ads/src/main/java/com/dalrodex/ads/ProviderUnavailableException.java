package com.dalrodex.ads;

/**
 * Thrown by AdLogic when none of the valid providers has an ad to show.
 */
public class ProviderUnavailableException extends Exception {

	public ProviderUnavailableException(String message) {
		super(message);
	}
}
