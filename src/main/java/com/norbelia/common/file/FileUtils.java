/*
 * Reads a volume's total and free bytes with StatFs, and copies one file's bytes to another.
 * Neither method throws: an unreadable volume gives an empty StorageInfo, and a failed copy is
 * logged.
 */
package com.norbelia.common.file;

import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {

	/** Zeros and isMount false when the volume can't be read or has no blocks. */
	public static StorageInfo getStorageInfo(File path) {
		StorageInfo info = new StorageInfo();
		try {
			StatFs sf = new StatFs(path.getPath());
			// Stored as a long, so the products below are computed in long: 4096 × 8,000,000
			// blocks = 32,768,000,000 bytes, which would overflow an int.
			long blockSize = sf.getBlockSize();
			// A volume reporting zero blocks keeps the zeros and isMount false.
			if (sf.getBlockCount() > 0) {
				info.total = blockSize * sf.getBlockCount();
				info.available = blockSize * sf.getAvailableBlocks();
				info.isMount = true;
			}
		} catch (IllegalArgumentException e) {
			// the volume can't be read
		}
		return info;
	}

	/** Copies the bytes of src to dest; on failure dest is missing or incomplete. */
	public static void fileCopy(File src, File dest) {
		// try-with-resources closes both streams, even when read or write throws.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[8192];
			int n;
			// Stops at end of stream, where read returns -1.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			Log.w("FileUtils", "fileCopy " + src + " -> " + dest, e);
		}
	}
}
