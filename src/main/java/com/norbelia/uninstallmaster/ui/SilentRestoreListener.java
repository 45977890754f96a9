/*
 * On the continue button of the silent-restore purchase prompt, runs restore() on whichever page
 * is current at that moment. That page's own checked rows decide what is restored.
 */
package com.norbelia.uninstallmaster.ui;

import android.content.DialogInterface;

/**
 * Continue of the silent-restore purchase prompt: restores the checked backups.
 */
final class SilentRestoreListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    SilentRestoreListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.getCurrentPage().restore();
    }
}
