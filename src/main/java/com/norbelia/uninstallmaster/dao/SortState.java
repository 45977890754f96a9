/*
 * Loads and saves each page's sort column and direction, keyed by the AppType ordinal.
 */
package com.norbelia.uninstallmaster.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 各列表页的排序状态,按类型序号保存在默认 SharedPreferences 中
 */
public final class SortState {

	public int sortBy;
	public boolean isDesc;

	public static SortState getState(Context context, AppType type) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SortState state = new SortState();
		// When nothing is saved yet, a page sorts by column 0, the name, ascending.
		state.sortBy = sp.getInt(keySortBy(type.ordinal()), 0);
		state.isDesc = sp.getBoolean(keyDesc(type.ordinal()), false);
		return state;
	}

	/**
	 * ordinal must be the page type's ordinal; e.g. SYSTEM (1) writes "sort_by_1" and
	 * "sort_desc_1". Reordering AppType would move the saved settings to other pages.
	 */
	public static void saveState(Context context, int column, boolean isDesc, int ordinal) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(keySortBy(ordinal), column)
				.putBoolean(keyDesc(ordinal), isDesc)
				.commit();
	}

	private static String keySortBy(int ordinal) {
		return "sort_by_" + ordinal;
	}

	private static String keyDesc(int ordinal) {
		return "sort_desc_" + ordinal;
	}
}
