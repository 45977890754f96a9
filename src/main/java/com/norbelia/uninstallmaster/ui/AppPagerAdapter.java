/*
 * Supplies a pager with the fragments held in the given list, by index, and takes each tab title
 * from the fragment's own arguments. The list is held, not copied, so the page count follows any
 * later change to it.
 */
package com.norbelia.uninstallmaster.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over the list pages, titled by their KEY_TITLE argument.
 */
final class AppPagerAdapter extends FragmentPagerAdapter {

    private final List pages;

    AppPagerAdapter(FragmentActivity activity, List pages) {
        super(activity.getSupportFragmentManager());
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every page fragment must carry arguments holding KEY_TITLE. A fragment with no arguments
        // makes getArguments() return null and this line throw.
        return getItem(position).getArguments().getString(AppListFragment.KEY_TITLE);
    }
}
