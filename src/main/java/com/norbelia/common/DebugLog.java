/*
 * Writes debug and info log lines whose tag comes from the first argument.
 */
package com.norbelia.common;

import android.util.Log;

/**
 * Log lines tagged with the given String, or else with the caller's simple class name.
 */
public final class DebugLog {

	private static String tag(Object o) {
		// A String is used as the tag itself; any other object gives its class's simple name, e.g.
		// passing this from MainActivity logs under "MainActivity".
		return o instanceof String ? (String) o : o.getClass().getSimpleName();
	}

	public static void d(Object o, String msg) {
		Log.d(tag(o), msg);
	}

	public static void i(Object o, String msg) {
		Log.i(tag(o), msg);
	}
}
