/*
 * Formats byte counts and past times as localised text for display, using the platform's Formatter
 * and DateUtils.
 */
package com.norbelia.common;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Formatter;

public final class FormatUtils {

	public static String formatBytes(Context context, long bytes) {
		// Uses the locale's units and decimals; the short form below rounds to fewer digits.
		return Formatter.formatFileSize(context, bytes);
	}

	public static String formatShortBytes(Context context, long bytes) {
		return Formatter.formatShortFileSize(context, bytes);
	}

	/** The time relative to now, e.g. "3 days ago". */
	public static String getDateTimeBefore(Context context, long time) {
		// Minute resolution: spans under a minute are never shown in seconds.
		return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
