/*
 * When the delete confirmation is accepted, starts a DeleteAppTask for the chosen backups. It
 * passes the page's activity and the page's loader with id 0, and hands the list on as given.
 */
package com.norbelia.uninstallmaster.ui;

import android.content.DialogInterface;

import com.norbelia.uninstallmaster.dao.DeleteAppTask;

import java.util.List;

/**
 * Deletes the confirmed backups; the page's loader reloads afterwards.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private final AppListFragment fragment;
    private final List list;

    DeleteConfirmListener(AppListFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so this listener must be set only on the button that
        // confirms.
        new DeleteAppTask(fragment.getActivity(), fragment.getLoaderManager().getLoader(0), list).execute();
    }
}
