package com.norbelia.uninstallmaster.ui;

import android.content.DialogInterface;

import com.norbelia.common.AppActions;

/**
 * Opens the unlocker's market details page.
 */
final class PurchaseConfirmListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    PurchaseConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppActions.getInstance(activity).findAppsDetailInMarket("com.xiezaiapp.masteruninstaller");
    }
}
