/*
 * Gives a volume's free bytes by delegating to the file package's StorageInfo.
 */
package com.norbelia.common.storage;

import java.io.File;

public final class FileUtils {

	/** The bytes of the given type on the volume holding path (0 when it can't be read). */
	public static long getStoreSize(StorageType type, File path) {
		// AVAILABLE is the only type
		return com.norbelia.common.file.FileUtils.getStorageInfo(path).available;
	}
}
