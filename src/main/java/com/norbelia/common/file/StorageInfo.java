/*
 * Plain holder of a volume's byte counts, filled by getStorageInfo.
 */
package com.norbelia.common.file;

/**
 * Size of a volume in bytes; isMount is false when it could not be read.
 */
public final class StorageInfo {
	public long available;
	public long total;
	public boolean isMount;
}
