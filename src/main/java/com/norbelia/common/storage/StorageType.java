/*
 * Kinds of size getStoreSize can report.
 */
package com.norbelia.common.storage;

public enum StorageType {
	AVAILABLE
}
