/*
 * List adapter showing AppEntry rows for one AppType, with a checkbox per row that writes straight
 * into the entry's isChecked field. setData refills the adapter, counts disabled ("frozen")
 * entries and keeps a snapshot in originalItems for AppFilter to restore from. Each checkbox
 * change recounts the checked entries and reports the number to the hosting context, which must
 * implement AppListCallback. getView adds a path line or a user/system line depending on mode, and
 * greys the icon of disabled apps except in trash mode.
 */
package com.norbelia.uninstallmaster.dao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelia.common.graphics.ImageUtils;
import com.norbelia.uninstallmaster.common.UMApplication;
import com.norbelia.uninstallmaster.ui.AppListCallback;
import com.ga.doa.vgh.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 已安装应用列表适配器
 * 
 */
public final class AppListAdapter extends ArrayAdapter implements
		OnCheckedChangeListener {

	/** 应用所属类型:本地应用/回收站 */
	AppType mode;
	/** 原始数据，用于过滤恢复原始数据 */
	List originalItems;
	/** 过滤器实例 */
	AppFilter filter;
	/** 布局填充器 */
	LayoutInflater inflater;
	
	List items;

	/**
	 * Number of entries that were disabled when setData last ran; getView does not update it.
	 */
	int frozenCount;

	UMApplication app;
	
	/** 回调接口 */
	AppListCallback callback;

	@Override
	public Filter getFilter() {
		if (filter == null) {
			// Created lazily and reused, so filter state lives across calls.
			filter = new AppFilter(this);
		}
		return filter;
	}

	public AppListAdapter(Context context, AppType mode) {
		super(context, 0);
		this.mode = mode;
		this.app = (UMApplication) getContext().getApplicationContext();

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The constructor casts the context, so the adapter must be built with a context
		// implementing AppListCallback, or the cast throws ClassCastException.
		this.callback = (AppListCallback) context;
		
	}

	/**
	 * 获取选中的多个列表项
	 * 
	 */
	public ArrayList getSelectedItems() {
        ArrayList files = new ArrayList();
        // Counts over the current, possibly filtered, adapter contents, not over originalItems.
        for (int i = 0; i < this.getCount(); i++) {
            AppEntry appEntry = (AppEntry) this.getItem(i);
            if (appEntry.isChecked) files.add(appEntry);
        }
        return files;
	}

	public AppEntry getItemAppEntry(View view) {
		// Relies on getView having tagged each row's checkbox with its entry.
		CheckBox cb = (CheckBox) view.findViewById(android.R.id.checkbox);
		return (AppEntry) cb.getTag();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		((AppEntry) buttonView.getTag()).isChecked = isChecked;
		// Recounts all items on every toggle, so the cost grows with list size.
		callback.onItemsCheckedChanged(getSelectedItems().size());
	}
	

	public int getFrozenCount() {
		return frozenCount;
	}


	/**
	 * 更新适配器列表数据,不支持异步加载
	 * 
	 */
	public void setData(List data) {
		// Clears before adding; a null list leaves the adapter empty with frozenCount 0.
		clear();
		frozenCount = 0;
		if (data != null) {
			for (Iterator iter = data.iterator(); iter.hasNext();) {
				AppEntry entry = (AppEntry) iter.next();
				add(entry);
				if (entry.isDisabled(getContext()))
					frozenCount++;
			}
		}
		// The snapshot is taken after the adds, so filtering restores exactly this data.
		originalItems = new ArrayList(getList());
	}

	/**
	 * 获取列表中所有项列表
	 */
	public List getList() {
		List list = new ArrayList();
		for (int i = 0; i < getCount(); i++) {
			list.add(getItem(i));
		}
		return list;
	}

	/**
	 * 获取列表项
	 * 
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppEntry entry = (AppEntry) this.getItem(position);
		AppViewHolder holder = null;
		// A recycled view with no tag is inflated anew rather than reused.
		if (convertView == null || convertView.getTag() == null) {
			holder = new AppViewHolder();

			convertView = inflater.inflate(R.layout.app_list_row, parent,
					false);

			holder.tvAppName = (TextView) convertView
					.findViewById(android.R.id.title);
			holder.tvAppinfo2 = (TextView) convertView
					.findViewById(android.R.id.text2);
			holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
			holder.iconFreeze = (ImageView) convertView
					.findViewById(android.R.id.icon1);
			holder.appInfo = (TextView) convertView
					.findViewById(android.R.id.text1);
			holder.cBox = (CheckBox) convertView
					.findViewById(android.R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}

		// The label is loaded lazily here, so the first render fills appName for entries that lack
		// one.
		entry.loadLabel(this.getContext().getPackageManager());
		holder.tvAppName.setText(entry.appName + " " + entry.versionName);
		// 显示应用的安装路径
		if (mode == AppType.SYSTEM) {
			holder.tvAppinfo2.setVisibility(View.VISIBLE);
			holder.tvAppinfo2.setTextColor(this.getContext().getResources()
					.getColor(R.color.LightSteelBlue));
			holder.tvAppinfo2.setText(entry.srcFile.getPath());
		} else if (mode == AppType.TRASH) {
			holder.tvAppinfo2.setVisibility(View.VISIBLE);
			holder.tvAppinfo2.setTextColor(this.getContext().getResources()
					.getColor(R.color.fireBrick));
			holder.tvAppinfo2
					.setText(entry.isSystemApp ? R.string.system_apps : R.string.user_apps);
		}
		
		holder.appInfo.setText(entry.getInfo(getContext()));
		holder.appInfo
				.setCompoundDrawablesWithIntrinsicBounds(
						0,
						0,
						entry.isOnSDCard ? R.drawable.ic_sdcard2 : 0,
						0);
		
		// The tag is updated before setChecked. On a recycled row the listener from its previous
		// binding is still attached and setChecked may fire it; with the new tag it writes the
		// entry's own state back to that entry, not to the old one.
		if (holder.cBox != null) {
			holder.cBox.setTag(entry);
			holder.cBox.setChecked(entry.isChecked);
			holder.cBox.setOnCheckedChangeListener(this);
		}
		
		// 显示应用的图标
		holder.icon.setImageDrawable(entry.loadIcon(this.getContext()));

		// Trash entries skip the disabled check. The grayscale is applied to the icon just set by
		// loadIcon.
		if (mode != AppType.TRASH) {
			boolean isFrozen = entry.isDisabled(this.getContext());
			holder.iconFreeze.setVisibility(isFrozen ? View.VISIBLE
					: View.GONE);
			ImageUtils.setDrawableGrayScale(holder.icon.getDrawable(),
					isFrozen);
		}
		return convertView;
	}
}
