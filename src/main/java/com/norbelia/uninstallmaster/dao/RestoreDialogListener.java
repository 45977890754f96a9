/*
 * Dialog click handler that starts installing the task's pending apps after the dialog closes.
 */
package com.norbelia.uninstallmaster.dao;

import android.content.DialogInterface;

/**
 * 系统应用还原完成后,继续安装用户应用
 */
final class RestoreDialogListener implements DialogInterface.OnClickListener {

	RestoreAppTask task;

	RestoreDialogListener(RestoreAppTask task) {
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button runs it, since which is not checked.
		task.installAll(task.installApps);
	}
}
