/*
 * Same market action as its base, built directly from the activity; it differs from
 * PurchaseListener only in where the context comes from.
 */
package com.norbelia.uninstallmaster.ui;

/**
 * Purchase of the silent-restore prompt: opens the unlocker's market details page.
 */
final class RestorePurchaseListener extends PurchaseConfirmListener {

    RestorePurchaseListener(MainActivity activity) {
        super(activity);
    }
}
