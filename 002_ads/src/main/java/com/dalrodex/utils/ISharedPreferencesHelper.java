package com.dalrodex.utils;

import android.content.SharedPreferences;

/**
 * Writes a preferences editor's changes, for Android's preferences and for FilePref.
 */
public interface ISharedPreferencesHelper {

	void apply(SharedPreferences.Editor editor);

	void apply(FilePref.Editor editor);
}
