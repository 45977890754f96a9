/*
 * On confirmation, reads the move-to-trash setting and starts an UninstallTask for the chosen apps
 * with that flag; the list is passed as given.
 */
package com.norbelia.uninstallmaster.ui;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.norbelia.uninstallmaster.dao.UninstallTask;

import java.util.List;

/**
 * Uninstalls the confirmed apps, moving them to the trash as the dialog's checkbox saved.
 */
final class UninstallConfirmListener implements DialogInterface.OnClickListener {

    private final AppListFragment fragment;
    private final List list;

    UninstallConfirmListener(AppListFragment fragment, List list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The setting is read at click time from the default preferences, so the latest stored
        // value counts. With nothing stored, the default true sends uninstalled apps to the trash.
        boolean recycle = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
                .getBoolean("key_moveto_trash", true);
        new UninstallTask(fragment.getActivity(), list, recycle).execute();
    }
}
