package com.dalrodex.services.storage;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Named byte properties, one file each in the app's private files.
 */
public class StorageServices {

	private static final String PROPERTIES_DIR = "properties";

	private final File mDir;

	public StorageServices(Context context) {
		mDir = new File(context.getFilesDir(), PROPERTIES_DIR);
	}

	public boolean propertyExists(String name) {
		return new File(mDir, name).isFile();
	}

	/**
	 * @return the stored bytes, or null when the property is missing or unreadable.
	 */
	public byte[] getProperty(String name) {
		try {
			return Files.readAllBytes(new File(mDir, name).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	public void setProperty(String name, byte[] value) throws IOException {
		if (!mDir.isDirectory() && !mDir.mkdirs()) {
			throw new IOException("Unable to create " + mDir);
		}
		FileOutputStream out = new FileOutputStream(new File(mDir, name));
		try {
			out.write(value);
		} finally {
			out.close();
		}
	}

	public void removeProperty(String name) {
		new File(mDir, name).delete();
	}
}
