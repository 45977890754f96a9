/*
 * Forwards a pick from a row's long-press menu to the page's onMenuAction, together with the row's
 * entry and whether the page is the trash; the dialog itself is not used.
 */
package com.norbelia.uninstallmaster.ui;

import android.content.DialogInterface;

import com.norbelia.uninstallmaster.dao.AppEntry;

/**
 * Runs the picked item of a row's long-press menu.
 */
final class ItemMenuListener implements DialogInterface.OnClickListener {

    private final AppListFragment fragment;
    private final AppEntry entry;
    private final boolean isTrash;

    ItemMenuListener(AppListFragment fragment, AppEntry entry, boolean isTrash) {
        this.fragment = fragment;
        this.entry = entry;
        this.isTrash = isTrash;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped menu item, so the menu's item order and onMenuAction's
        // mapping must match.
        fragment.onMenuAction(entry, which, isTrash);
    }
}
