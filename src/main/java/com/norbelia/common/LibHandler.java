/*
 * Owns the background handler thread that slow work is posted to.
 */
package com.norbelia.common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Handlers of the application; the slow one runs on its own background thread.
 */
public final class LibHandler {

	private final Handler mSlowHandler;

	/**
	 * Only this package can construct it. The thread must be started before getLooper, which gives
	 * null for a thread that is not running. The thread is never quit.
	 */
	LibHandler() {
		HandlerThread thread = new HandlerThread("slow");
		thread.start();
		mSlowHandler = new Handler(thread.getLooper());
	}

	public Handler getSlowHandler() {
		return mSlowHandler;
	}
}
