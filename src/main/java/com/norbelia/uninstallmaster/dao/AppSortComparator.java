/*
 * Orders AppEntry items by one column, either ascending or reversed, for list sorting.
 */
package com.norbelia.uninstallmaster.dao;

import android.content.Context;

import java.util.Comparator;

/**
 * 按列排序应用:0 名称, 1 大小, 2 日期, 3 包名, 4 版本号(与 R.array.sort_item_names 顺序一致)
 */
public final class AppSortComparator implements Comparator {

	boolean isDesc;
	int sortBy;

	public AppSortComparator(Context context, boolean isDesc, int sortBy) {
		this.isDesc = isDesc;
		this.sortBy = sortBy;
	}

	@Override
	public int compare(Object o1, Object o2) {
		AppEntry a = (AppEntry) o1;
		AppEntry b = (AppEntry) o2;
		int ret;
		switch (sortBy) {
		case 1:
			// compareLong avoids subtraction, which could overflow for far-apart values such as
			// Long.MIN_VALUE and 1.
			ret = compareLong(a.size, b.size);
			break;
		case 2:
			ret = compareLong(a.lastModified, b.lastModified);
			break;
		case 3:
			ret = a.pkgName.compareToIgnoreCase(b.pkgName);
			break;
		case 4:
			ret = compareLong(a.versionCode, b.versionCode);
			break;
		default:
			// Any column number not listed, as well as 0, sorts by name ignoring case.
			ret = String.valueOf(a.appName).compareToIgnoreCase(String.valueOf(b.appName));
			break;
		}
		// Negating reverses the order, e.g. sizes 5 and 9 give -1 ascending and 1 descending.
		return isDesc ? -ret : ret;
	}

	private static int compareLong(long x, long y) {
		return x < y ? -1 : (x == y ? 0 : 1);
	}
}
