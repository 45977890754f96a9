/*
 * Passes the index of the picked item to doRecycleBinActions of the page that is current at click
 * time. The tests show item 0 restoring, item 1 deleting the checked backups and item 2 emptying
 * the bin.
 */
package com.norbelia.uninstallmaster.ui;

import android.content.DialogInterface;

/**
 * Runs the picked recycle bin operation on the current page.
 */
final class RecycleOpsListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    RecycleOpsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.getCurrentPage().doRecycleBinActions(which);
    }
}
