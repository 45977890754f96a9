/*
 * Background task that deletes the source files of a list of AppEntry objects while a
 * non-cancelable indeterminate progress dialog is shown. doInBackground walks a copy of the list
 * and tallies the count and bytes of successful deletions into a DeleteResult. onPostExecute shows
 * a success toast when at least one file was deleted, closes the dialog and tells the loader its
 * content changed so the list reloads.
 */
package com.norbelia.uninstallmaster.dao;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;

import com.norbelia.common.DebugLog;
import com.norbelia.common.ToastHelper;
import com.norbelia.uninstallmaster.common.UMApplication;
import com.ga.doa.vgh.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 删除应用任务
 * 
 */
public final class DeleteAppTask extends AsyncTask {
	
	FragmentActivity activity;
	ProgressDialog progressDialog;
	
	private List entries;
	private Loader loader;
	
	UMApplication app;

	public DeleteAppTask(FragmentActivity activity, Loader loader, List data) {
		this.entries = data;
		this.loader = loader;
		this.activity = activity;
		this.app = (UMApplication) loader.getContext().getApplicationContext();
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		progressDialog = new ProgressDialog(activity);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
        progressDialog.setMessage(app.getString(R.string.deleting));
        progressDialog.show();
	}

	@Override
	protected Object doInBackground(Object... arg0) {
		
		DeleteResult result = new DeleteResult();
		// Iterates a copy, so the caller's list can change during the background loop.
		List cloneEntries = new ArrayList(entries);// 遍历列表的副本

		Iterator ite = cloneEntries.iterator();
		while (ite.hasNext()) {
			AppEntry entry = (AppEntry) ite.next();
			Log.d("tag", "删除文件:" + entry.appName);
			publishProgress(0, entry.appName);
			// A file counts only when it exists and delete returns true, and the size used is the
			// value captured in the entry. For example, two entries of 1000 and 2500 bytes, both
			// deleted, give count 2 and totalSize 3500.
			if (entry.srcFile != null && entry.srcFile.exists() && entry.srcFile.delete()) {
				result.totalSize+=entry.size;
				result.count++;
			} else {
				DebugLog.i(this, "删除文件失败:" + entry.srcFile);
			}

		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// The message is reset to the same text; the published values are not shown.
		progressDialog.setMessage(app.getString(R.string.deleting));
	}

	@Override
	protected void onPostExecute(Object obj) {
		DeleteResult result = (DeleteResult) obj;
		super.onPostExecute(result);
		publishProgress(View.GONE);
		
		if (result.count > 0) {
			ToastHelper.getInstance(app).shortToast(app.getString(R.string.delete_success));
		}

		progressDialog.dismiss();
		// Tells the loader to reload after the dialog closes.
		loader.onContentChanged();
	}

}
