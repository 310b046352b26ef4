package com.lorberia.Kindergarten.util;

import java.io.File;
import java.io.IOException;

public class DBSourse {
	/** True when the file exists or was created with its folders. */
	public static boolean createFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		file.getParentFile().mkdirs();
		try {
			// Returns false also when the file appeared after the exists check.
			return file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}
}
