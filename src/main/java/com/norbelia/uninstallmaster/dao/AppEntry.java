/*
 * Snapshot of one installed or trashed package, built from a PackageInfo. File path, size and
 * modification time come from the APK on disk, while label and icon are read through the
 * PackageManager. The no-argument constructor leaves packageInfo null, which loadLabel skips and
 * isDisabled reports as disabled.
 */
package com.norbelia.uninstallmaster.dao;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.norbelia.common.FormatUtils;
import com.norbelia.common.PackageHelper;
import com.ga.doa.vgh.R;

import java.io.File;

/**
 * 
 * 封装已安装应用数据
 * 
 */
public final class AppEntry {

	public CharSequence appName; //应用名
	public String pkgName;
	public int versionCode;//版本号
	String versionName; //版本名
	public long size; //应用大小

	public File srcFile;

	public boolean isSystemApp;
	public boolean isChecked;  //标识是否被选中
	public boolean isOnSDCard; //是否存储在SD卡上

	Drawable icon; //图标
	long lastModified;  //最新修改时间
	PackageInfo packageInfo;

	public AppEntry() {
	}

	/**
	 * 
	 * @param context
	 * @param pi
	 *            安装包的PackageInfo
	 */
	public AppEntry(Context context, PackageInfo pi) {
		this.srcFile = new File(pi.applicationInfo.sourceDir);
		// lastModified and size are captured once here. getInfo rereads the file instead, so it
		// reflects changes made after construction.
		this.lastModified = srcFile.lastModified();
		this.versionName = pi.versionName;
		this.size = srcFile.length();
		this.packageInfo = pi;
		this.pkgName = pi.packageName;
		this.appName = pi.applicationInfo.loadLabel(context.getPackageManager());
		this.versionCode = pi.versionCode;
		// Path-based test: true only when the source path contains "/mnt/asec".
		this.isOnSDCard = srcFile.getPath().contains("/mnt/asec"); // 根据安装路径判断是否安装在SD卡上
		this.isSystemApp = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public String getInfo(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append(FormatUtils.getDateTimeBefore(context, srcFile.lastModified())).append(" ")
				.append(FormatUtils.formatBytes(context, srcFile.length()));
		return sb.toString();
	}

	public void loadLabel(PackageManager pm) {
		// Loads only when no label is set yet, so an existing name is kept.
		if (TextUtils.isEmpty(appName) && packageInfo != null) {
			appName = packageInfo.applicationInfo.loadLabel(pm);
		}
	}

	public Drawable loadIcon(Context context) {
		// The icon is cached after its first load. If the load returns null, a bundled default
		// drawable is returned on each call without being cached.
		if (icon == null) {
			icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
		}
		if (icon != null) {
			return icon;
		}
		return context.getResources().getDrawable(R.drawable.ic_app_default);
	}

	public boolean isDisabled(Context context) {
		PackageHelper packageHelper = PackageHelper.getInstance(context);
		// The empty class name builds a component for the package itself. Entries without
		// packageInfo count as disabled.
		ComponentName componentName = new ComponentName(pkgName, "");
		return packageInfo != null ? packageHelper.isComponentDisabled(componentName) : true;
	}

}
