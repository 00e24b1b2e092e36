package com.ixberix.cnwest.tools;

import java.io.File;

public class ImageTools {

	/**
	 * Deletes the image file at path, if it exists.
	 * 
	 * @param path
	 */
	public static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
