/*
 * Restores trashed apps in two background phases and reports the outcome on the UI thread. System
 * entries come first: each APK is copied into /system/app through RootHelper, skipping packages
 * already installed and stopping at the first missing file or failed copy. When su is available
 * and unlocking is allowed, user entries are renamed to pkgName.apk and installed with pm.
 * Otherwise onPostExecute either reports the system results in a dialog or, when nothing was
 * installed, falls back to installAll, which hands each user APK to AppActions.installApp.
 */
package com.norbelia.uninstallmaster.dao;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.norbelia.common.AppActions;
import com.norbelia.common.DebugLog;
import com.norbelia.common.PackageHelper;
import com.norbelia.common.root.RootHelper;
import com.norbelia.uninstallmaster.common.TrashUtils;
import com.norbelia.uninstallmaster.common.UMApplication;
import com.norbelia.uninstallmaster.ui.AppDialog;
import com.ga.doa.vgh.R;

import java.io.File;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 还原应用任务
 * 
 */
public final class RestoreAppTask extends AsyncTask {
	
	/**
	 * installedCount includes skipped packages, so it can be nonzero even when nothing was copied;
	 * ignoredCount holds just the skipped part.
	 */
	private int installedCount;
	private int ignoredCount;

	/**
	 * failed and failMessage are written in the background and read in onPostExecute after the
	 * task finishes.
	 */
	boolean failed = false;
	String failMessage = "";

	RootHelper installer;
	
	ProgressDialog progressDialog;

	List installApps;
	List systemApps;

	private UMApplication app;
	FragmentActivity activity;

	public RestoreAppTask(FragmentActivity activity, List installApps, List systemApps) {
		this.app = (UMApplication) activity.getApplicationContext();
		this.progressDialog = new ProgressDialog(activity);
		this.installApps = installApps;
		this.systemApps = systemApps;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setMessage(app.getString(R.string.begin_restore));
	}

	/**
	 * 批量安装包
	 * 
	 */
	final void installAll(List apps) {
		// The list passed in is sorted in place with AppSortComparator before installing.
		Collections.sort(apps, new AppSortComparator(app, false, 4));
		Iterator iterator = apps.iterator();
		while (iterator.hasNext()) {
			AppEntry currFileEntry = (AppEntry) iterator.next();
			if (currFileEntry.srcFile != null && currFileEntry.srcFile.exists()) {
				// The restore flag is set before the install call and left true; this path never
				// resets it.
				app.setAppEntryRestoreState(currFileEntry, true);
				AppActions.installApp(app, currFileEntry.srcFile);
			}

		}
	}

	@Override
	protected Object doInBackground(Object... values) {
		installer = RootHelper.getInstance(activity);

		Iterator ite = systemApps.iterator();
		// 优先覆盖安装系统应用
		while (ite.hasNext()) {
			AppEntry currFileEntry = (AppEntry) ite.next();
			app.setAppEntryRestoreState(currFileEntry, true);
			
			publishProgress(0, app.getString(R.string.restoring, currFileEntry.appName));

			// A missing file ends the whole system phase, so later system entries are not tried,
			// though the user phase below still runs.
			if (!currFileEntry.srcFile.exists()) {
				failMessage = app.getString(R.string.trash_not_found, currFileEntry.srcFile.getName());
				failed = true;
				break;
			}

			// 已安装的包跳过
			if (PackageHelper.getInstance(app).isPackageInstalled(currFileEntry.pkgName)) {
				// Already-installed packages count as both installed and ignored, and their
				// restore flag is cleared. For example, 3 system entries with one already present
				// and two copied give installedCount 3 and ignoredCount 1.
				DebugLog.i(this,
						MessageFormat.format("版本包名相同.source:{0},vercode{1},file{2}",
								currFileEntry.pkgName, currFileEntry.versionCode, currFileEntry.srcFile));
				installedCount++;									
				ignoredCount++;
				app.setAppEntryRestoreState(currFileEntry, false);
				continue;
			}

			File src = currFileEntry.srcFile;
			File tmp = currFileEntry.srcFile;
			// A name carrying the system marker is rewritten without it, so "foo.system.apk"
			// becomes "foo.apk". getTrashSysApk returns a trash path, but only its name is used
			// below.
			if (TrashUtils.isTrashSystemApk(tmp)) { // 判断是否为特殊的系统应用，需要特殊处理
				tmp = TrashUtils.getTrashSysApk(tmp, false);
				DebugLog.d(this, "isTrashSystemApk traned destFile" + tmp);
			}
			// Removes every "-1" and "-2" in the name to form the /system/app file name; for
			// example, "com.example-1.apk" becomes "com.example.apk".
			String dstFileName = tmp.getName().replace("-1", "")
					.replace("-2", "");
			File dest = new File("/system/app/", dstFileName);

			boolean ret = false;
			// Success needs both the copy result and the destination existing afterwards. On API
			// 16 and up the copy is repeated, and that second result is ignored.
			if (installer.copyFileSystem(src, dest) && dest.exists()) {
				ret = true;
				// API 16 及以上再复制一次
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					installer.copyFileSystem(src, dest);
				}
			}

			if (ret) {
				installedCount++;
				publishProgress(0, app.getString(R.string.restore_success, currFileEntry.appName));
			} else {
				failed = true;
				app.setAppEntryRestoreState(currFileEntry, false);
				failMessage = app.getString(R.string.restore_fail, currFileEntry.appName);
				break;
			}

		}

		// 有root权限时安装用户应用
		if (installer.isCanSu()) {
		    // 需要解锁权限
			if (app.isUnlockAllow()) {
				ite = installApps.iterator();
				while (ite.hasNext()) {
					AppEntry currFileEntry = (AppEntry) ite.next();
					// 以包名重新命名备份文件
					File dstFile = new File(currFileEntry.srcFile.getParent(),
							currFileEntry.pkgName + ".apk");

					// Only entries whose rename succeeds are installed; a failed rename skips the
					// entry silently, and it is not counted.
					if (currFileEntry.srcFile.renameTo(dstFile)
							&& dstFile.exists()) {
						// The entry now points at the renamed file, so later users of the entry
						// see the new path.
						currFileEntry.srcFile = dstFile;
						currFileEntry.loadLabel(activity.getPackageManager());
						
						publishProgress( 0, app.getString(R.string.restoring, currFileEntry.appName));
						app.setAppEntryRestoreState(currFileEntry,true);
						if (installer.pmInstall(currFileEntry.srcFile)) {
							installedCount++;
							publishProgress( 0, app.getString(R.string.restore_success, currFileEntry.appName));
						} 	
						
					}

				}
			}

		}
		return installedCount;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
	    // Every publishProgress call in this task passes the message second, as values[1].
	    progressDialog.setMessage(values[1].toString());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onPostExecute(Object obj) {
		Integer count = (Integer) obj;

		progressDialog.dismiss();
		// Failure takes priority over the counts, and the dialog shows only the first failure
		// message.
		if (failed) {
			AppDialog.buildAlertDialog(R.string.restore, 0, failMessage).show(activity.getSupportFragmentManager(), "");
		} else if (!installer.isCanSu() || !app.isUnlockAllow()) {
			// This branch runs only when the user phase was not run in the background; when that
			// phase ran, no dialog is shown. Here count covers system installs plus skips, and the
			// ignored note is added only when some packages were skipped.
			if (count>0) {
				StringBuilder sb = new StringBuilder();
				if (ignoredCount > 0) {
					sb.append(app.getString(R.string.restore_ignore, ignoredCount));
				}
				AppDialog dialog = AppDialog.buildAlertDialog(app.getString(R.string.restore), 0,
						app.getString(R.string.sysapp_restore_success, sb.toString()));
					
				dialog.setPositiveButton(android.R.string.ok, new RestoreDialogListener(this));
				dialog.show(activity.getSupportFragmentManager(), "");
			} else {
				// With zero system results, user APKs go to installAll instead, which runs on the
				// UI thread.
				installAll(installApps);
			}
			
		}
	}

}
