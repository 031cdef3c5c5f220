package com.eltetia.kanhuo.ImageEdit;

import android.os.Environment;

/**
 * Where the camera writes a new photo, and the name it gets.
 */
public class FileUtils {
	/** The gallery's camera folder, ending with a slash. */
	public static final String DCIMCamera_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/";

	/** A new file name (without extension) made from the current time. */
	public static String getNewFileName() {
		return String.valueOf(System.currentTimeMillis());
	}
}
