/*
 * Base for the purchase prompts: a click on the button it is set on opens the market details of
 * UnlockChecker.UNLOCKER through AppActions, built from the stored context. It is not final so
 * that prompt-specific listeners can extend it.
 */
package com.norbelia.uninstallmaster.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.norbelia.common.AppActions;
import com.norbelia.uninstallmaster.common.UnlockChecker;

/**
 * Opens the unlocker's market details page.
 */
class PurchaseConfirmListener implements DialogInterface.OnClickListener {

    private final Context context;

    PurchaseConfirmListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppActions.getInstance(context).findAppsDetailInMarket(UnlockChecker.UNLOCKER);
    }
}
