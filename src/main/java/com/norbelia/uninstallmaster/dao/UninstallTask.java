/*
 * Uninstalls a list of apps off the UI thread, optionally copying each APK into the trash first so
 * it can be restored. onPreExecute shows a blocking progress dialog. doInBackground checks trash
 * space, then backs up and removes each app through root commands or the system uninstaller,
 * reporting each step through publishProgress. onPostExecute closes the dialog and shows either
 * the stored error or a success toast. The hasError, errorMessage and canSu fields carry state
 * from the background pass to onPostExecute, and the returned Integer is -1, 0 or 1.
 */
package com.norbelia.uninstallmaster.dao;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.norbelia.common.AppActions;
import com.norbelia.common.DebugLog;
import com.norbelia.common.PackageHelper;
import com.norbelia.common.ToastHelper;
import com.norbelia.common.file.FileUtils;
import com.norbelia.common.root.RootHelper;
import com.norbelia.uninstallmaster.common.AppSettings;
import com.norbelia.uninstallmaster.common.TrashUtils;
import com.norbelia.uninstallmaster.common.UMApplication;
import com.norbelia.uninstallmaster.ui.AppDialog;
import com.ga.doa.vgh.R;

import java.io.File;
import java.util.List;

public final class UninstallTask extends AsyncTask {

   private List apps;
   /**
    * When true, each APK is copied to the trash before uninstalling, and a missing source or
    * failed copy aborts the rest of the list.
    */
   private boolean recycle;
   /**
    * Set at the start of doInBackground; onPostExecute shows the success toast only when it is
    * true.
    */
   boolean canSu;
   /**
    * Set together with errorMessage when space is short or a backup step fails; onPostExecute then
    * shows a dialog instead of the toast.
    */
   private boolean hasError;
   private String errorMessage;
   ProgressDialog progressDialog;
   FragmentActivity activity;
   private RootHelper rootHelper;
   AppSettings unlockManager;


   public UninstallTask(FragmentActivity activity, List apps, boolean recycle) {
       this.apps = apps;
       this.recycle = recycle;
       this.activity = activity;
       rootHelper = RootHelper.getInstance(activity);
       unlockManager = new AppSettings(activity);
   }

   @Override
   protected final void onPreExecute() {
       progressDialog = new ProgressDialog(activity);
       progressDialog.setIndeterminate(true);
       // Not cancelable, so the user cannot leave the dialog while files are copied and packages
       // removed.
       progressDialog.setCancelable(false);
       progressDialog.setMessage(activity.getString(R.string.uninstalling));
       progressDialog.show();
   }

   @Override
   protected final Object doInBackground(Object[] params) {

       // Root access is checked once per run and applies to every app in the list.
       canSu = rootHelper.isCanSu();
       ((UMApplication) activity.getApplication()).addAppEntryOper(apps);


       //check sdcard space.
       if (recycle) {
           // Example: apps with sizes 10 and 5 give needSpace 15; a non-empty message from the
           // check returns -1 before anything is copied or removed.
           long needSpace = 0;
           for (AppEntry app : ((List<AppEntry>) apps)) {
               needSpace += app.size;
           }
           String errorMsg = TrashUtils.checkSDBeforeTrash(activity, needSpace);
           if (!TextUtils.isEmpty(errorMsg)) {
               hasError = true;
               errorMessage = errorMsg;
               return -1;
           }
       }

       // Set once an app was handed to the system uninstaller; later apps then get no fallback.
       boolean silentUninstall = false;
       // Set when a failed or rootless uninstall fell back to the system uninstaller.
       boolean handedOver = false;
       for (AppEntry app : ((List<AppEntry>) apps)) {
           // Entries without a source file are skipped entirely, neither backed up nor
           // uninstalled.
           if (app.srcFile != null) {
               File destFile = TrashUtils.getTrashFilePath(app.srcFile.getName());
               /*
                * If the apk file needs recycling, back up the original file before
                * the package is uninstalled.
                */
               DebugLog.d(this, "mIsRecycle mIsRecycle" + recycle);
               if (recycle) {
                   if (!app.srcFile.exists()) {
                       errorMessage = activity.getString(R.string.apkfile_notexists, app.srcFile.getName());
                       hasError = true;
                       // The break ends the whole run: apps earlier in the list stay uninstalled,
                       // and later ones are left untouched.
                       break;
                   }

                   DebugLog.d(this, " mIsRecycle srcFile" + app.srcFile);
                   if (app.isSystemApp) {
                       destFile = TrashUtils.getTrashSysApk(destFile, true);
                       DebugLog.d(this, "destFile" + destFile);
                   }
                   // The first argument is ignored; onProgressUpdate only shows the second one as
                   // the dialog message.
                   this.publishProgress(0, activity.getString(R.string.backuping_apps, app.appName));

                   FileUtils.fileCopy(app.srcFile, destFile);

                   // Whether the copy worked is judged only by whether the destination file exists
                   // afterwards.
                   if (recycle && !destFile.exists()) {
                       errorMessage = activity.getString(R.string.backup_fail, app.srcFile.getName());
                       hasError = true;
                       break;
                   }
               }

               boolean result;
               if ((recycle && destFile.exists()) || !recycle) {
                   this.publishProgress(0, activity.getString(R.string.beginning_uninstall, app.appName));
                   if (canSu) {

                       if (app.isSystemApp) {
                           // Updated system packages are uninstalled first, then their
                           // sourceDir file is deleted.

                           boolean isUpdatePack = PackageHelper.getInstance(activity).isPackSystemUpdate(app.pkgName);
                           String fileToDelete = app.srcFile.getPath();

                           boolean deleted = false;
                           if (isUpdatePack) {
                               // Removing the update first leaves the preinstalled package in
                               // place, and its sourceDir is looked up below.
                               deleted = rootHelper.pmUninstall(app.pkgName, false);
                           }

                           if ((isUpdatePack && deleted) || !isUpdatePack) {
                               if (isUpdatePack) {
                                   PackageInfo pi = PackageHelper.getInstance(activity).getPackageInfo(app.pkgName);
                                   // With the update gone, PackageInfo points at the preinstalled
                                   // APK, which is the file deleted next.
                                   fileToDelete = pi.applicationInfo.sourceDir;
                               }

                               deleted = rootHelper.deleteSystemFile(fileToDelete);
                           }

                           // A failed delete is only logged; the pm uninstall below still runs.
                           if (!deleted) {
                               DebugLog.d(activity, "deleteApk:" + fileToDelete + "fail.");
                           }
                       }

                       // Without unlock, non-system apps go to the system uninstaller, which asks
                       // the user, and this counts as success.
                       if (!app.isSystemApp && !unlockManager.isUnlockAllow()) {
                           AppActions.uninstallApp(activity, app.pkgName);
                           result = true;
                           silentUninstall = true;
                       } else {
                           result = rootHelper.pmUninstall(app.pkgName, false);
                       }

                   } else {
                       // Without root, each app falls through to the system uninstaller below,
                       // unless an earlier app already set silentUninstall.
                       result = false;
                   }
                   if ((!result || !canSu) && !silentUninstall) {
                       AppActions.uninstallApp(activity, app.pkgName);
                       handedOver = true;
                   }
               } else {
                   result = false;
               }

               DebugLog.d(this, "pmUninstall:" + app.pkgName + "result:" + result);
           }
       }

       // Example: three apps with root, where every pm uninstall succeeds, give 0 and a success
       // toast; if one fails it is handed over, the result is 1, and no toast appears.
       return silentUninstall || handedOver ? 1 : 0;
   }

    @Override
    protected final void onProgressUpdate(Object... values) {
        super.onProgressUpdate(values);
        progressDialog.setMessage(values[1].toString());
    }

    @Override
   protected final void onPostExecute(Object result) {
       // Every path in doInBackground returns an Integer: -1, 0 or 1.
       int progressResult = (Integer) result;
       progressDialog.dismiss();
       if (hasError) {
           if (!activity.isFinishing()) {
               AppDialog alertDialog = AppDialog.buildAlertDialog(activity.getString(R.string.uninstall), 0,
                       errorMessage);
               DebugLog.d(this, "errString" + errorMessage);
               alertDialog.show(activity.getSupportFragmentManager(), "");
           }
       } else {
           // There is no toast for 1, because at least one app was passed to the system
           // uninstaller, whose outcome this task does not see.
           if (canSu && progressResult != 1) {
               ToastHelper.getInstance(activity).shortToast(activity.getString(R.string.uninstall_success));
           }
       }
   }
}
