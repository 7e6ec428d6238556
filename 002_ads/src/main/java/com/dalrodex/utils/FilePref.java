package com.dalrodex.utils;

/**
 * Preferences kept in a file; only its editor is used here.
 */
public class FilePref {

	public interface Editor {
		boolean commit();
	}
}
