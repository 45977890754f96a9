/*
 * Sends every edit and every submit of the search text to the current page's queryApps, so the
 * list follows the text as it is typed. Both callbacks return true to mark the event handled.
 */
package com.norbelia.uninstallmaster.ui;

import com.actionbarsherlock.widget.SearchView;

/**
 * Filters the current page as the query changes.
 */
final class SearchQueryListener implements SearchView.OnQueryTextListener {

    private final MainActivity activity;

    SearchQueryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        activity.getCurrentPage().queryApps(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        activity.getCurrentPage().queryApps(newText);
        return true;
    }
}
