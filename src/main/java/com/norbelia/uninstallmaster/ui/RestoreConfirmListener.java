/*
 * On confirmation, starts a RestoreAppTask with the page's activity and the two lists of checked
 * backups, user apps first and system apps second. The order matters because the task's parameters
 * are positional, and the lists are passed without copying.
 */
package com.norbelia.uninstallmaster.ui;

import android.content.DialogInterface;

import com.norbelia.uninstallmaster.dao.RestoreAppTask;

import java.util.List;

/**
 * Restores the confirmed user and system backups.
 */
final class RestoreConfirmListener implements DialogInterface.OnClickListener {

    private final AppListFragment fragment;
    private final List userList;
    private final List systemList;

    RestoreConfirmListener(AppListFragment fragment, List userList, List systemList) {
        this.fragment = fragment;
        this.userList = userList;
        this.systemList = systemList;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new RestoreAppTask(fragment.getActivity(), userList, systemList).execute();
    }
}
