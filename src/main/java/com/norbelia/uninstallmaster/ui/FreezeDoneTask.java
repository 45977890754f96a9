/*
 * Finishes a freeze or unfreeze on the main thread after FreezeTask by dismissing the progress
 * dialog, then either refreshing the owner's list or, when su was unavailable, showing the no-root
 * alert.
 */
package com.norbelia.uninstallmaster.ui;

import android.app.ProgressDialog;

import com.ga.doa.vgh.R;

final class  FreezeDoneTask  implements Runnable{
    final private  boolean  bCansu;
    private final ProgressDialog progressDialog;
    final FreezeTask task;
    FreezeDoneTask(FreezeTask task,ProgressDialog  progressDialog,boolean bCansu){
        this.task=task;
        this.progressDialog=progressDialog;
        this.bCansu=bCansu;
    }


    @Override
    public final void run() {
        // The user left the screen while su ran; the dialog and the list went with it.
        if (task.owner.getActivity() == null) {
            return;
        }
        progressDialog.dismiss();
        // bCansu only says su was available, not that the change worked; FreezeTask already
        // toasted that outcome.
        if(bCansu){
            task.owner.adapter.notifyDataSetChanged();
        }
        else{
            AppDialog.buildAlertDialog(R.string.app_name, 0, task.owner.getString(R.string.notcansu_tips)).show(task.owner.getFragmentManager());
        }

    }


}
