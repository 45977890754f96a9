/*
 * Calls MainActivity.uninstallUnlockerAndBuy when its button is clicked. The pressed button is
 * ignored, so the listener must be set only on the button meant to trigger it.
 */
package com.norbelia.uninstallmaster.ui;

import android.content.DialogInterface;

/**
 * Uninstalls the invalid unlocker and opens its market page.
 */
final class UninstallAndBuyListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    UninstallAndBuyListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.uninstallUnlockerAndBuy();
    }
}
