/*
 * Application base class that creates the shared LibHandler lazily on first use.
 */
package com.norbelia.common;

import android.app.Application;

/**
 * Base application of the maker's apps: holds the shared background handlers.
 */
public class NorbeLiaLib extends Application {

	private LibHandler mHandler;

	/**
	 * synchronized, so concurrent first callers still get one LibHandler and therefore one
	 * background thread per process.
	 */
	public synchronized LibHandler getHandler() {
		if (mHandler == null) {
			mHandler = new LibHandler();
		}
		return mHandler;
	}
}
