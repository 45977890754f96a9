/*
 * Application-wide state shared by the screens and tasks, kept in memory for the life of the
 * process: the last batch of operated apps, a per-package restore flag, and the user's removal
 * selection. The unlock flag is delegated to an AppSettings created in onCreate, so isUnlockAllow
 * and setUnlockAllow work only after onCreate has run. attachBaseContext hooks ShellLoader in
 * before onCreate.
 */
package com.norbelia.uninstallmaster.common;

import android.content.Context;

import com.norbelia.common.NorbeLiaLib;
import com.norbelia.uninstallmaster.dao.AppEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import korg.shell.core.ShellLoader;

/**
 * 
 * 应用里用到的全局变量
 * 
 */
public class UMApplication extends NorbeLiaLib {
	
	private AppSettings unlockStore;
	/** 应用操作类型的数据 */
	public List mAppOper;

	/** 存储应用的还原状态 */
	public HashMap mapsRestore = new HashMap();

	public static CharSequence[] BYTE_UNITS;
	public static CharSequence[] BYTE_UNITS_SHORT;
	public static CharSequence[] TIME_UNITS;
	
	/** 跟踪用户选择的移除应用列表 */
	public List appRemove = new ArrayList();

	/**
	 * 获取上次操作的应用
	 *
	 * @param name
	 *            包名
	 */
	public AppEntry getAppEntryOper(String name) {
		// Matching ignores case, unlike addRemoveApp, which compares package names exactly.
		if (mAppOper != null && !mAppOper.isEmpty()) {
			for (Iterator iter = mAppOper.iterator(); iter.hasNext();) {
				AppEntry element = (AppEntry) iter.next();
				if (element.pkgName.equalsIgnoreCase(name)) {
					return element;
				}
			}
		}
		return null;
	}

	/**
	 * 清空已经移除的应用名称
	 *
	 */
	public void clearRemoveAppInfo() {
		appRemove.clear();
	}

	/**
	 * 获取移除过的应用名称
	 *
	 */
	public List getRemoveInfo() {
		return appRemove;
	}

	/**
	 * 获取应用还原的状态
	 *
	 */
	public boolean isAppEntryRestore(AppEntry entry) {
		// Packages that were never recorded read as not restoring.
		return mapsRestore.get(entry.pkgName) != null ?
				((Boolean) mapsRestore.get(entry.pkgName)) :
				false;
	}

	/**
	 * 设置应用还原状态
	 *
	 */
	public void setAppEntryRestoreState(AppEntry entry, boolean state) {
		// The flag is keyed by package name, so all entries for the same package share one flag.
		// RestoreAppTask sets it true before an install and false when it skips or fails.
		mapsRestore.put(entry.pkgName, state);
	}

	/**
	 * 记录用户卸载的应用列表
	 * 
	 *
	 */
	public void addAppEntryOper(AppEntry entry) {
		// Wraps the single entry, so the list overload replaces the whole operated set with just
		// this one.
		List list = new ArrayList();
		list.add(entry);

		addAppEntryOper(list);
	}

	/**
	 * 用新的列表替换操作过的应用
	 * 
	 *
	 */
	public void addAppEntryOper(List entries) {
		if (mAppOper == null) {
			// The list is owned here: the elements of entries are copied in, and the caller's list
			// object is not kept.
			mAppOper = new ArrayList(entries);
		}

		mAppOper.clear();
		mAppOper.addAll(entries);
	}

	
	public boolean isUnlockAllow() {
		return unlockStore.isUnlockAllow();
	}
	
	public void setUnlockAllow(boolean allow) {
		unlockStore.setUnlockAllow(allow);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		unlockStore = new AppSettings(this);

	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// ShellLoader.attach runs right after the base context is attached, ahead of onCreate.
		ShellLoader.attach(this);
	}

	public void addRemoveApp(AppEntry appInfo) {
		// The linear scan keeps appRemove free of duplicate package names; a second add of the
		// same package is ignored.
		for (Iterator iter = appRemove.iterator(); iter.hasNext();) {
			AppEntry element = (AppEntry) iter.next();
			if (element.pkgName.equals(appInfo.pkgName)) {
				return;
			}
		}
		appRemove.add(appInfo);
	}

}
