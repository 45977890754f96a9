/*
 * Resets MainActivity's unlockPending flag on any dismissal of the dialog it is attached to,
 * whether by the back key, an outside touch or a dismiss from code.
 */
package com.norbelia.uninstallmaster.ui;

import android.content.DialogInterface;

/**
 * Ends the user-started unlock check when its progress dialog goes away.
 */
final class DismissListener implements DialogInterface.OnDismissListener {

    private final MainActivity activity;

    DismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.unlockPending = false;
    }
}
