/*
 * Verifies the separate unlocker package off the main thread and reports the outcome as one
 * message to the caller's handler. doCheck posts this Runnable to the application's slow handler;
 * run reads the package manager there and sends one of three message codes. destory cancels both
 * the pending run and messages not yet delivered, so it belongs where the activity is torn down.
 */
package com.norbelia.uninstallmaster.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.norbelia.common.PackageHelper;
import com.norbelia.uninstallmaster.ui.MainActivity;
import com.ga.doa.vgh.R;

/**
 * Checks the paid unlocker app on the slow handler thread and sends the result to the handler:
 * MSG_VALID when it is installed and signed like this app, MSG_INVALID (obj the message, arg1 1 to
 * offer "uninstall and buy") when it is installed with another signature, MSG_REVOKED when it is
 * not installed (the unlock is then revoked here).
 */
public final class UnlockChecker implements Runnable {

	public static final int MSG_VALID = 1;
	public static final int MSG_INVALID = 2;
	public static final int MSG_REVOKED = 3;

	/**
	 * Package name of the unlocker app that is checked.
	 */
	public static final String UNLOCKER = "com.xiezaiapp.masteruninstaller";

	private MainActivity activity;
	private Handler handler;

	public UnlockChecker(MainActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	private Handler getSlowHandler() {
		// The application object must be a UMApplication; any other class makes this cast throw.
		return ((UMApplication) activity.getApplicationContext()).getHandler().getSlowHandler();
	}

	public void doCheck() {
		// run executes on the background thread; its result arrives on the handler's own thread.
		getSlowHandler().post(this);
	}

	/** Drops the pending check and any result not yet handled. */
	public void destory() {
		// Removes the check only if it has not started; a check already running still sends its
		// message.
		getSlowHandler().removeCallbacks(this);
		// A null token clears every pending message and callback on this handler, including ones
		// not sent by this checker.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void run() {
		Context ctx = activity.getApplicationContext();
		PackageManager pm = ctx.getPackageManager();
		if (!PackageHelper.getInstance(ctx).isPackageInstalled(UNLOCKER)) {
			// The unlock flag is saved as false before the message is sent, so the handler already
			// reads the revoked state.
			new AppSettings(ctx).setUnlockAllow(false);
			handler.sendEmptyMessage(MSG_REVOKED);
		} else if (pm.checkSignatures(activity.getPackageName(), UNLOCKER) == PackageManager.SIGNATURE_MATCH) {
			handler.sendEmptyMessage(MSG_VALID);
		} else {
			// what MSG_INVALID, arg1 1, arg2 0, obj the text to show.
			Message msg = handler.obtainMessage(MSG_INVALID, 1, 0, activity.getString(R.string.unlocker_invalid));
			handler.sendMessage(msg);
		}
	}
}
