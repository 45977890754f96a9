/*
 * Callbacks from the list pages to their hosting activity.
 */
package com.norbelia.uninstallmaster.ui;

import com.norbelia.uninstallmaster.dao.AppType;

/**
 * Implemented by the activity hosting the list pages.
 */
public interface AppListCallback {

    /**
     * Called with the number of checked items after a check changes.
     */
    void onItemsCheckedChanged(int checkedCount);

    /**
     * Called when the page of this type has loaded its list.
     */
    void onLoadFinished(AppType type);
}
