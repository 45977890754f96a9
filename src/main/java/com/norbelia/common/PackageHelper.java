/*
 * Reads package state from the PackageManager: whether a package is installed, disabled or an
 * updated system app, and which activity launches it. Lookups that fail because the package is
 * unknown give null or false instead of throwing.
 */
package com.norbelia.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public final class PackageHelper {

	/**
	 * Fetched once per helper; each getInstance call makes a new helper.
	 */
	private final PackageManager pm;

	private PackageHelper(Context context) {
		pm = context.getPackageManager();
	}

	public static PackageHelper getInstance(Context context) {
		return new PackageHelper(context);
	}

	/** null when the package is not installed. */
	public PackageInfo getPackageInfo(String pkgName) {
		try {
			// Flags 0 request no extra details such as activities or signatures.
			return pm.getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public boolean isPackageInstalled(String pkgName) {
		return getPackageInfo(pkgName) != null;
	}

	public boolean isAppDisabled(String pkgName) {
		try {
			// This call throws IllegalArgumentException for an unknown package, which the catch
			// below reports as not disabled.
			int state = pm.getApplicationEnabledSetting(pkgName);
			// DEFAULT and ENABLED, and any other state, count as not disabled.
			return state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					|| state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
		} catch (IllegalArgumentException e) { // not installed
			return false;
		}
	}

	/** The callers pass an empty class name, so this reads the package's setting. */
	public boolean isComponentDisabled(ComponentName component) {
		return isAppDisabled(component.getPackageName());
	}

	public boolean isPackSystemUpdate(String pkgName) {
		PackageInfo pi = getPackageInfo(pkgName);
		// The flag is set when an update is installed over a system app; an uninstalled package
		// gives false.
		return pi != null && (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
	}

	/** The package's MAIN/LAUNCHER activity, or null. */
	public ResolveInfo getMainActionResolveInfo(String pkgName) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(pkgName);
		List list = pm.queryIntentActivities(intent, 0);
		// When a package has several launcher activities, the first one the query returns is used.
		return list.isEmpty() ? null : (ResolveInfo) list.get(0);
	}
}
