/*
 * Same market action as its base, built from the fragment's activity, so the fragment must be
 * attached when this is created.
 */
package com.norbelia.uninstallmaster.ui;

/**
 * Purchase of the freeze prompt: opens the unlocker's market details page.
 */
final class PurchaseListener extends PurchaseConfirmListener {

    PurchaseListener(AppListFragment fragment) {
        super(fragment.getActivity());
    }
}
