/*
 * Contract for one pager page: the activity calls these on whichever page is current, and each
 * subclass supplies the page's list type, its actions and its counts.
 */
package com.norbelia.uninstallmaster.ui;

import android.support.v4.app.ListFragment;

import com.norbelia.uninstallmaster.dao.AppType;

/**
 * A page of MainActivity's pager: the actions the activity calls on the current page.
 */
public abstract class AppListPage extends ListFragment {

    public abstract AppType getType();

    public abstract void uninstall();

    public abstract void restore();

    public abstract void sort(int column);

    public abstract void queryApps(String query);

    public abstract void removeAd();

    /**
     * menuId is the id of the menu item chosen for the trash page.
     */
    public abstract void doRecycleBinActions(int menuId);

    /**
     * The number of checked items on this page.
     */
    public abstract int getCheckedCount();

    public abstract int getFileCount();

    public abstract int getFileFrozenCount();
}
