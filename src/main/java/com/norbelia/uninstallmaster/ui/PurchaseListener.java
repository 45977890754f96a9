package com.norbelia.uninstallmaster.ui;

import android.content.DialogInterface;

import com.norbelia.common.AppActions;

/**
 * Purchase of the freeze prompt: opens the unlocker's market details page.
 */
final class PurchaseListener implements DialogInterface.OnClickListener {

    private final AppListFragment fragment;

    PurchaseListener(AppListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppActions.getInstance(fragment.getActivity()).findAppsDetailInMarket("com.xiezaiapp.masteruninstaller");
    }
}
