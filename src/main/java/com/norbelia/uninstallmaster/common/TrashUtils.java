/*
 * Manages a fixed trash directory on external storage that holds backed-up APKs. getTrashFilePath
 * resolves names inside it and creates the directory on demand, so every other method that touches
 * the trash goes through it. checkSDBeforeTrash checks free space before a backup, and
 * deleteTrashApk removes the archive whose parsed package name matches. isTrashSystemApk and
 * getTrashSysApk read and rewrite a "system" marker that sits just before the last extension of a
 * trash file name.
 */
package com.norbelia.uninstallmaster.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.norbelia.common.DebugLog;
import com.norbelia.common.FormatUtils;
import com.norbelia.common.file.FileUtils;
import com.ga.doa.vgh.R;

import java.io.File;
import java.text.MessageFormat;

/**
 * 用于操作回收站里文件
 */
public final class TrashUtils {

	public static final String UNINSTALLER_TRASH_PATH = Environment.getExternalStorageDirectory() + "/Droidware/UninstallMaster/trash";

	/**
	 * 卸载包的时候检查存储卡空间
	 */
	public static String checkSDBeforeTrash(Context context, long size) {

		// Checks run in order: no space at all reports storage not ready before the size
		// comparison, and the directory check runs last. getTrashFilePath("") also creates the
		// directory, so exists() fails only when mkdirs could not create it.
		long availableSize = FileUtils.getStorageInfo(Environment.getExternalStorageDirectory()).available;
		if (availableSize <= 0) {
			return context.getString(R.string.sdcard_notready);
		} else if (availableSize < size) {
			return MessageFormat.format(
					context.getString(R.string.str_trash_Insufficient),
					FormatUtils.formatBytes(context, size));
		} else if (!getTrashFilePath("").exists()) {
			return context.getString(R.string.str_mkdir_recycle_fail);
		}
		// An empty string means every check passed; callers test for it rather than for null.
		return "";

	}

	/**
	 * 删除指定的备份APK，返回操作结果
	 */
    public static boolean deleteTrashApk(Context context, String pkgName) {
        File file = getTrashFilePath("");
        if (file.isDirectory()) {    // 扫描文件夹下所有APK
            // Each file is parsed as an archive, and non-APK files yield a null PackageInfo and
            // are skipped. Only the first matching file whose delete succeeds is removed; a
            // failing delete moves on to the next file.
            for (File element : file.listFiles()) {
                PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(element.getPath(), PackageManager.GET_ACTIVITIES);
                if (pi != null && pkgName.equals(pi.packageName)) {
                    if (element.delete()) {
                        DebugLog.d(context, "备份文件:" + element.getPath() + "已经删除");
                        return true;
                    }
                }
            }
        }
        return false;
    }

	/**
	 * 获取回收站路径，如果不存在路径则创建
	 */
    public static File getTrashFilePath(String filename) {
        File file = new File(UNINSTALLER_TRASH_PATH);
        if (!file.exists()) file.mkdirs();
        // An empty filename yields the directory itself.
        return new File(file, filename);
    }
    
	/**
	 * 判断回收站中的文件名是否系统应用
	 *
	 * @param file
	 *            回收站中的文件
	 *
	 */
	public static boolean isTrashSystemApk(File file) {
		String name = file.getName();
		String[] names = name.split("\\.");
		boolean flag = false;

		for (int i = 0; i < names.length; i++) {
			// The marker counts only as the second-to-last dot segment. For example,
			// "foo.system.apk" splits into [foo, system, apk] and matches at index 1, while
			// "system.foo.apk" does not match.
			if (names[i].equalsIgnoreCase("system")
					&& i == names.length - 2) {
				flag = true;
				DebugLog.d("root",
						"isTrashSystemApk" + file);
				break;
			}
		}
		return flag;
	}

	/**
	 * 把系统文件转成回收站sys文件
	 *
	 * @param system
	 *            true：表示该文件是系统文件 false:表示用户文件
	 */
	public static File getTrashSysApk(File file, boolean system) {
		String name = file.getName();
		StringBuilder sb = new StringBuilder();
		String[] names = name.split("\\.");

		for (int i = 0; i < names.length; i++) {
			// At the second-to-last segment any existing "system" is dropped and re-added only
			// when system is true. So "foo.system.apk" with false becomes "foo.apk", and "foo.apk"
			// with true becomes "foo.system.apk". A name with no dot has no index equal to
			// length-2 and passes through unchanged.
			if (i == names.length - 2) {
				if (!names[i].equalsIgnoreCase("system")) {
					sb.append(names[i]).append(".");
				}
				if (system) {
					sb.append("system").append(".");
				}
			} else {
				sb.append(names[i]).append(".");
			}
		}
		// Strips the trailing dot appended after the last segment.
		return getTrashFilePath(sb.substring(0, sb.length() - 1));
	}

}
