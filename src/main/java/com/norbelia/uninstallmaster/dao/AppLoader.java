/*
 * An AsyncTaskLoader that builds the entries of one list page. For USER and SYSTEM it lists
 * installed packages by their system flag; for TRASH it parses the APK files in the trash folder.
 * A receiver registered on start marks the content changed on package add, remove or change, which
 * makes the loader reload. On the trash page it also removes the backup of an app that was just
 * restored.
 */
package com.norbelia.uninstallmaster.dao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.content.AsyncTaskLoader;

import com.norbelia.uninstallmaster.common.TrashUtils;
import com.norbelia.uninstallmaster.common.UMApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 加载列表页的应用:已安装的用户/系统应用,或回收站中的备份APK。
 * 应用安装、卸载或变化时重新加载。
 */
public final class AppLoader extends AsyncTaskLoader<List> {

	AppType type;
	/**
	 * The last result, kept so a restarted loader can hand it over again without reloading.
	 */
	List apps;
	BroadcastReceiver receiver;

	public AppLoader(Context context, AppType type) {
		super(context);
		this.type = type;
	}

	@Override
	public List loadInBackground() {
		Context context = getContext();
		PackageManager pm = context.getPackageManager();
		List list = new ArrayList();
		if (type == AppType.TRASH) {
			// The trash folder itself; only files ending in .apk inside it are read.
			File dir = TrashUtils.getTrashFilePath("");
			if (dir.isDirectory()) {
				for (File file : dir.listFiles()) {
					if (!file.getName().endsWith(".apk")) continue;
					// Parses the archive's manifest; files that fail to parse give null and are
					// skipped.
					PackageInfo pi = pm.getPackageArchiveInfo(file.getPath(), 0);
					if (pi == null) continue;
					// Pointing both source dirs at the file lets the label and icon load from the
					// archive even though it is not installed.
					pi.applicationInfo.sourceDir = file.getPath();
					pi.applicationInfo.publicSourceDir = file.getPath();
					AppEntry entry = new AppEntry(context, pi);
					// The system-app mark comes from TrashUtils rather than the parsed flags.
					entry.isSystemApp = TrashUtils.isTrashSystemApk(file);
					list.add(entry);
				}
			}
		} else {
			for (Iterator iter = pm.getInstalledPackages(0).iterator(); iter.hasNext();) {
				PackageInfo pi = (PackageInfo) iter.next();
				// FLAG_SYSTEM stays set for system apps that have updates, so those appear on the
				// SYSTEM page.
				boolean system = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
				// USER keeps non-system packages and SYSTEM keeps system ones; TRASH never reaches
				// this branch.
				if (system == (type == AppType.SYSTEM)) {
					list.add(new AppEntry(context, pi));
				}
			}
		}
		return list;
	}

	@Override
	public void deliverResult(List data) {
		// Cached even while stopped, so onStartLoading can deliver it later.
		apps = data;
		if (isStarted()) {
			super.deliverResult(data);
		}
	}

	@Override
	protected void onStartLoading() {
		if (apps != null) {
			// Gives the cached list at once; a reload may follow below.
			deliverResult(apps);
		}
		// Registered only once, and unregistered only in onReset, so it keeps listening while the
		// loader is stopped.
		if (receiver == null) {
			receiver = new PackageReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			// Package broadcasts carry a package: URI; without this scheme the filter would match
			// none of them.
			filter.addDataScheme("package");
			getContext().registerReceiver(receiver, filter);
		}
		// Reloads when the receiver flagged a change while stopped, or when nothing has been
		// loaded yet.
		if (takeContentChanged() || apps == null) {
			forceLoad();
		}
	}

	@Override
	protected void onReset() {
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}

	/**
	 * 监听应用变化;回收站页在还原的应用安装后删除其备份(若选择了删除备份)
	 */
	final class PackageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (type == AppType.TRASH && Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				UMApplication app = (UMApplication) context.getApplicationContext();
				AppEntry entry = new AppEntry();
				// The scheme-specific part of the package: URI is the package name.
				entry.pkgName = intent.getData().getSchemeSpecificPart();
				// Only pkgName is filled in on this entry.
				if (app.isAppEntryRestore(entry)) {
					if (PreferenceManager.getDefaultSharedPreferences(context)
							.getBoolean("key_restore_del_trash", true)) {
						TrashUtils.deleteTrashApk(context, entry.pkgName);
					}
					// Clears the restore mark, so a later install of the same package does not
					// delete a backup.
					app.setAppEntryRestoreState(entry, false);
				}
			}
			// Reloads now if started; otherwise it sets the flag that onStartLoading takes.
			onContentChanged();
		}
	}
}
