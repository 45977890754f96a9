/*
 * Shows toasts through a main-thread Handler so that worker threads may ask for them. It also
 * holds two small helpers: an empty-selection check that toasts, and a lookup of this app's
 * version name.
 */
package com.norbelia.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ga.doa.vgh.R;

/**
 * Toasts that may be requested from any thread; they are shown on the main thread.
 */
public final class ToastHelper {

	private final Context mContext;

	private ToastHelper(Context context) {
		// Holding the application context keeps a toast posted later from referring to an activity
		// that has gone.
		mContext = context.getApplicationContext();
	}

	public static ToastHelper getInstance(Context context) {
		return new ToastHelper(context);
	}

	private void show(final String text, final int duration) {
		// Posts even when called on the main thread, so the toast appears after the current
		// message finishes.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, text, duration).show();
			}
		});
	}

	public void shortToast(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public void longToast(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	/** false, with a toast, when nothing is selected. */
	public boolean checkSelect(int count) {
		if (count == 0) {
			// When count is 0 the caller gets false and the user sees the select_least_one text.
			shortToast(mContext.getString(R.string.select_least_one));
			return false;
		}
		return true;
	}

	public static String getAppVersionName(Context context) {
		try {
			// Reads this app's own package, so the catch branch, which returns an empty string, is
			// reached only if that lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
