/*
 * Lets the search action expand freely. When it collapses, the listener empties the search text
 * without submitting it and tells the current page to filter by the empty string, which shows
 * every app again.
 */
package com.norbelia.uninstallmaster.ui;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;

/**
 * On collapse of the search action the query is cleared and the page shows all apps again.
 */
final class SearchExpandListener implements MenuItem.OnActionExpandListener {

    private final MainActivity activity;
    private final SearchView searchView;

    SearchExpandListener(MainActivity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        searchView.setQuery("", false);
        // The page is reset explicitly here rather than left to any text-change callback that
        // clearing the query might or might not send.
        activity.getCurrentPage().queryApps("");
        return true;
    }
}
