/*
 * Filters the adapter's full list on a worker thread by a case-insensitive substring of the app
 * name, then refills the adapter on the UI thread and re-sorts it by the page's saved sort order.
 */
package com.norbelia.uninstallmaster.dao;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 按应用名过滤列表(不区分大小写),空查询恢复全部
 */
final class AppFilter extends Filter {

	AppListAdapter adapter;

	AppFilter(AppListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		// When nothing has been loaded yet, every query gives an empty result.
		List all = adapter.originalItems != null ? adapter.originalItems : new ArrayList();
		List list = new ArrayList();
		// A null or empty query returns a copy of every item, which restores the unfiltered list.
		if (constraint == null || constraint.length() == 0) {
			list.addAll(all);
		} else {
			// Both sides are lowercased in the default locale; e.g. query "CAM" matches "Camera".
			String query = constraint.toString().toLowerCase(Locale.getDefault());
			for (Iterator iter = all.iterator(); iter.hasNext();) {
				AppEntry entry = (AppEntry) iter.next();
				// String.valueOf turns a null name into text, so the lowercase call cannot throw
				// here.
				if (String.valueOf(entry.appName).toLowerCase(Locale.getDefault()).contains(query)) {
					list.add(entry);
				}
			}
		}
		FilterResults results = new FilterResults();
		results.values = list;
		results.count = list.size();
		return results;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		// Stops clear and add from each notifying; the single notify at the end redraws once.
		adapter.setNotifyOnChange(false);
		adapter.clear();
		for (Iterator iter = ((List) results.values).iterator(); iter.hasNext();) {
			adapter.add(iter.next());
		}
		// originalItems keep the load order: sort as the page is sorted
		SortState state = SortState.getState(adapter.getContext(), adapter.mode);
		// Read from preferences on each publish, so a sort chosen after loading is applied as
		// well.
		adapter.sort(new AppSortComparator(adapter.getContext(), state.isDesc, state.sortBy));
		adapter.notifyDataSetChanged();
	}
}
