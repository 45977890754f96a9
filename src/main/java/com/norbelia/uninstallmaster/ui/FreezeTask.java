/*
 * Performs the root state change for one package, toasts the outcome, then posts FreezeDoneTask to
 * the main looper with the same progress dialog and whether su was available. forceState carries
 * the app's current frozen state from setAppFrozen, so true means an unfreeze is being made. Toast
 * strings come from the application context rather than the fragment.
 */
package com.norbelia.uninstallmaster.ui;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import com.norbelia.common.ToastHelper;
import com.norbelia.common.root.ForceStateResult;
import com.norbelia.common.root.RootHelper;
import com.ga.doa.vgh.R;

final class FreezeTask  implements Runnable{
    private final boolean forceState;
    final AppListFragment  owner;
    private final ComponentName  component ;
    final  private  ProgressDialog progressDialog;
    FreezeTask(AppListFragment owner, boolean  forceState,ComponentName  component,ProgressDialog  progressDialog){
        this.owner=owner;
        this.forceState=forceState;
        this.component=component;
        this.progressDialog=progressDialog;

    }
    @Override
    public final void run() {
        RootHelper rootHelper = RootHelper.getInstance(owner.app);
        boolean bCansu = rootHelper.isCanSu();
        // Without su nothing is changed and no toast is shown; FreezeDoneTask shows the alert
        // instead.
        if(bCansu){
            ForceStateResult result = rootHelper.forceChangeState(forceState, component);

            String szMsg = null;
            // Used only on the unfreeze branch: forceChangeSuccess appends the force_unfreeze text
            // to the success message.
            if (result.forceChangeSuccess) {
                szMsg = owner.app.getString(R.string.unfreeze_success) + owner.app.getString(R.string.force_unfreeze);
            } else {
                szMsg = owner.app.getString(R.string.unfreeze_success);
            }

            // Example: unfreezing with forceChangeSuccess true and a successful result toasts
            // unfreeze_success followed by force_unfreeze; a failed result toasts unfreeze_fail
            // either way. Freezing toasts freeze_success or freeze_fail.
            ToastHelper.getInstance(owner.app).shortToast(forceState ? (result.mResult.success() ? szMsg : owner.app.getString(R.string.unfreeze_fail))
                    : (result.mResult.success() ? owner.app.getString(R.string.freeze_success) : owner.app.getString(R.string.freeze_fail)));
        }

        // Posted to the main thread even when the user has left the screen meanwhile.
        new Handler(Looper.getMainLooper()).post(new FreezeDoneTask(this,  progressDialog,bCansu));




    }



}
