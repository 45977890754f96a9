/*
 * Receives UnlockChecker's messages on the main looper, whatever thread posts them, and updates
 * MainActivity. A valid result stores the unlock in the application and closes the progress
 * dialog, and an invalid result shows the tips. Every known outcome ends by refreshing the shown
 * unlock state, and unknown codes are ignored.
 */
package com.norbelia.uninstallmaster.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norbelia.uninstallmaster.common.UnlockChecker;

/**
 * Takes UnlockChecker's results on the main thread.
 */
final class UiHandler extends Handler {

    private final MainActivity activity;

    UiHandler(MainActivity activity) {
        // Bound to the main looper explicitly, so messages land on the UI thread even if the
        // handler is built on another thread.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case UnlockChecker.MSG_VALID:
                activity.app.setUnlockAllow(true);
                activity.dismissProgress();
                activity.refreshUnlockState();
                break;
            case UnlockChecker.MSG_INVALID:
                // obj carries the text for the tips; arg1 equal to 1 passes true as the flag, and
                // any other value passes false.
                activity.showInvalidUnlockTips((String) msg.obj, msg.arg1 == 1);
                activity.refreshUnlockState();
                break;
            case UnlockChecker.MSG_REVOKED:
                activity.refreshUnlockState();
                break;
        }
    }
}
