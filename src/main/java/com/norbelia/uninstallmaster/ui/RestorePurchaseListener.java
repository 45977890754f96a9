package com.norbelia.uninstallmaster.ui;

import android.content.DialogInterface;

import com.norbelia.common.AppActions;

/**
 * Purchase of the silent-restore prompt: opens the unlocker's market details page.
 */
final class RestorePurchaseListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    RestorePurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppActions.getInstance(activity).findAppsDetailInMarket("com.xiezaiapp.masteruninstaller");
    }
}
