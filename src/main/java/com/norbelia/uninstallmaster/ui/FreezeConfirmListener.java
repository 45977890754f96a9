/*
 * Keeps a page, a target state and an app row until the freeze tips are confirmed. It then hands
 * the state, unchanged, and the entry's package name to the page's setAppFrozen, which does the
 * work.
 */
package com.norbelia.uninstallmaster.ui;

import android.content.DialogInterface;

import com.norbelia.uninstallmaster.dao.AppEntry;

/**
 * Freezes or unfreezes the app once the tips are confirmed.
 */
final class FreezeConfirmListener implements DialogInterface.OnClickListener {

    private final AppListFragment fragment;
    private final boolean isFrozen;
    private final AppEntry entry;

    FreezeConfirmListener(AppListFragment fragment, boolean isFrozen, AppEntry entry) {
        this.fragment = fragment;
        this.isFrozen = isFrozen;
        this.entry = entry;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.setAppFrozen(isFrozen, entry.pkgName);
    }
}
