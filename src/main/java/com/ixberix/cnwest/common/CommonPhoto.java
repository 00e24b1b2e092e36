package com.ixberix.cnwest.common;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * Holds the photo that passes through the camera, crop and edit screens, and the temporary
 * image files those screens write.
 */
public class CommonPhoto {

	private static Bitmap bitmap = null;

	public static Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * @param newBitmap
	 *            the photo the next screen works on
	 * @param recycleOld
	 *            false: the photo held before is left as it is, as it may still be on screen
	 */
	public static void setBitmap(Bitmap newBitmap, boolean recycleOld) {
		bitmap = newBitmap;
	}

	/**
	 * Releases the held photo.
	 */
	public static void recycleBitmap() {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}

	/**
	 * A new file in the temporary photo folder, for an image a screen writes for the next one.
	 */
	public static File createTempFile() {
		File dir = getTempDir();
		dir.mkdirs();
		return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/**
	 * Deletes the files in the temporary photo folder.
	 */
	public static void deleteTempFiles() {
		File[] files = getTempDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static File getTempDir() {
		return new File(Environment.getExternalStorageDirectory(),
				CommonData.CACHE_DIR_PATH);
	}
}
