/*
 * Starts activities in other apps to uninstall, install, launch or share a package, or to open its
 * store page or its system settings screen. Most actions are static and take the context on each
 * call. The two store and settings actions are instance methods that use the context given to
 * getInstance. Every action goes through start, which adds the new-task flag before starting the
 * activity.
 */
package com.norbelia.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;

/**
 * Intents to other apps. All are started as new tasks, since callers may pass the application
 * context.
 */
public final class AppActions {

	/**
	 * MIME type of an APK. The install intent and the share intent both use it, so share targets
	 * are chosen among apps that accept APKs.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/**
	 * Only the instance methods use this context; the static methods use the one passed to each
	 * call.
	 */
	private final Context mContext;

	private AppActions(Context context) {
		mContext = context;
	}

	public static AppActions getInstance(Context context) {
		return new AppActions(context);
	}

	private static void start(Context context, Intent intent) {
		// This changes the caller's intent in place. Without the flag, starting from a
		// non-activity context such as the application context throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void uninstallApp(Context context, String pkgName) {
		// The "package:" URI names the app; e.g. pkgName "a.b" gives "package:a.b", and the system
		// asks the user to confirm removal.
		start(context, new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkgName)));
	}

	public static void installApp(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
		start(context, intent);
	}

	public static void launchApp(Context context, String pkgName) {
		// Uses the intent the package manager builds from the package's launcher entry.
		start(context, context.getPackageManager().getLaunchIntentForPackage(pkgName));
	}

	public static void shareIt(Context context, String subject, String text, String chooserTitle, File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(APK_TYPE);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// The flag is added to the chooser intent that wraps the send intent, because that is the
		// one started.
		start(context, Intent.createChooser(intent, chooserTitle));
	}

	public static void findMoreAppsInMarketByAuthor(Context context, String author) {
		// Store search limited to one publisher; the author string is appended as it is, without
		// encoding.
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + author)));
	}

	public void findAppsDetailInMarket(String pkgName) {
		start(mContext, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName)));
	}

	public void showInstalledAppDetails(String pkgName) {
		start(mContext, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkgName)));
	}
}
