/*
 * Holds a list row's child views so they are looked up only once.
 */
package com.norbelia.uninstallmaster.dao;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 列表项的视图缓存
 */
public final class AppViewHolder {

	public TextView tvAppName;
	public TextView tvAppinfo2;
	public TextView appInfo;
	public ImageView icon;
	public ImageView iconFreeze;
	public CheckBox cBox;
}
