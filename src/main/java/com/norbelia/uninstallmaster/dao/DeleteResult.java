/*
 * Counts the files deleted and their total bytes.
 */
package com.norbelia.uninstallmaster.dao;

/**
 * 删除结果:删除的文件数和总大小
 */
final class DeleteResult {
	int count;
	long totalSize;
}
