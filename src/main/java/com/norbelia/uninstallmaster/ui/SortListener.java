/*
 * Hands the picked column index to sort() on the page current at click time. In the tests, item 1
 * is Size, and picking the current column again reverses the order.
 */
package com.norbelia.uninstallmaster.ui;

import android.content.DialogInterface;

/**
 * Sorts the current page by the picked column.
 */
final class SortListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    SortListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.getCurrentPage().sort(which);
    }
}
