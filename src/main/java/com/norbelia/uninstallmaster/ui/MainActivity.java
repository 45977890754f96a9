/*
 * Main screen that shows user apps, system apps and the trash as three swipeable pages, and drives
 * uninstall, restore and unlock actions for the selected page. The pages list, pageIndex and
 * trashMode together decide what the action button does, its title and icon, and which storage the
 * status bar reports. Page callbacks (checked-count changes, load finished) and page swipes
 * refresh the button text and status bar. UnlockChecker runs at startup and on demand.
 * showInvalidUnlockTips and refreshUnlockState update the tips dialog, icon, menu and page ads.
 */
package com.norbelia.uninstallmaster.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.norbelia.common.AppActions;
import com.norbelia.common.DebugLog;
import com.norbelia.common.FormatUtils;
import com.norbelia.common.PackageHelper;
import com.norbelia.common.ToastHelper;
import com.norbelia.common.file.FileUtils;
import com.norbelia.common.file.StorageInfo;
import com.norbelia.uninstallmaster.common.AppSettings;
import com.norbelia.uninstallmaster.common.UMApplication;
import com.norbelia.uninstallmaster.common.UnlockChecker;
import com.norbelia.uninstallmaster.dao.AppEntry;
import com.norbelia.uninstallmaster.dao.AppType;
import com.norbelia.uninstallmaster.dao.UninstallTask;
import com.ga.doa.vgh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import launch.core.runtime.init.Initializer;

public class MainActivity extends SherlockFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AppListCallback {

    private ViewPager pager;
    /**
     * Holds the three pages in tab order: user apps, system apps, trash; index 2 is the trash page
     * that onClick tests for.
     */
    List pages = new ArrayList();
    private Button actionButton;
    ImageButton iconButton;
    /**
     * True when the current page is the trash; it picks restore or uninstall wording, the icon,
     * and which storage refreshStatusBar reads.
     */
    private boolean trashMode;
    /**
     * Base label of the action button; updateButtonText appends the checked count to it.
     */
    private CharSequence actionTitle;
    /**
     * Index of the selected page in pages, kept in step by onPageSelected; it starts at 0, the
     * user apps page.
     */
    private int pageIndex;
    UnlockChecker unlockChecker;
    /**
     * Set only by startUnlock; when it is true, showInvalidUnlockTips always shows its dialog and
     * does not offer the don't-show-again option.
     */
    boolean unlockPending;
    /**
     * Created only in startUnlock, so it stays null until the first on-demand check;
     * dismissProgress tests for that.
     */
    private ProgressDialog progressDialog;
    /**
     * Passed to every page and to UnlockChecker.
     */
    private Handler handler = new UiHandler(this);
    UMApplication app;
    AppSettings unlockManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launch.activity.hook.ActivityHook.attach(this);

        Initializer.run();

        setContentView(R.layout.main);

        app = (UMApplication) getApplicationContext();
        unlockManager = new AppSettings(app);
        unlockChecker = new UnlockChecker(this, handler);

        pager = (ViewPager) findViewById(R.id.vp_main);
        pages.clear();
        pages.add(AppListFragment.newInstance(getString(R.string.user_apps), AppType.USER, handler));
        pages.add(AppListFragment.newInstance(getString(R.string.system_apps), AppType.SYSTEM, handler));
        pages.add(AppListFragment.newInstance(getString(R.string.recycle_bin), AppType.TRASH, handler));
        AppPagerAdapter pagerAdapter = new AppPagerAdapter(this, pages);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pts_main);
        tabStrip.setTabIndicatorColorResource(R.color.holo_orange_light);
        tabStrip.setTextColor(getResources().getColor(R.color.dim_foreground_dark));
        tabStrip.setBackgroundResource(R.drawable.bg_striped);

        actionButton = (Button) findViewById(android.R.id.button1);
        actionButton.setOnClickListener(this);
        findViewById(android.R.id.button2).setOnClickListener(this);


        iconButton = (ImageButton) findViewById(android.R.id.button3);
        iconButton.setOnClickListener(this);


        // pageIndex is still 0 here, so this reads the user apps page and starts in uninstall
        // mode.
        trashMode = (getCurrentPage().getType() == AppType.TRASH);
        actionTitle = trashMode ? getText(R.string.restore) : getText(R.string.uninstall);

        com.umeng.analytics.MobclickAgent.onError(this);
        com.umeng.update.UmengUpdateAgent.update(this);
        com.umeng.update.UmengUpdateAgent.setUpdateOnlyWifi(false);
        com.umeng.fb.UMFeedbackService.enableNewReplyNotification(this, com.umeng.fb.NotificationType.NotificationBar);

        com.umeng.analytics.MobclickAgent.updateOnlineConfig(this);
        // unlockPending is still false at startup, so if showInvalidUnlockTips is reached from
        // this check, the stored don't-show-again choice is honored.
        unlockChecker.doCheck();

        Initializer.run();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater().inflate(R.menu.main, menu);
        // Created with the action bar's themed context so its views take the action bar theme.
        SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setQueryHint(getString(R.string.keywords_tosearch));
        MenuItem searchMenuItem = menu.findItem(R.id.mnu_search);
        searchMenuItem.setActionView(searchView);
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        searchMenuItem.setOnActionExpandListener(new SearchExpandListener(this, searchView));
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
            // Same action as the icon button on non-trash pages.
            case R.id.mnu_unlock:
                startUnlock();
                break;
            case R.id.mnu_feedback:
                com.umeng.fb.UMFeedbackService.openUmengFeedbackSDK(this);
                break;
            case R.id.mnu_fivestar:
                AppActions.getInstance(this).findAppsDetailInMarket(getPackageName());
                break;
            case R.id.mnu_share:

                AppActions.shareIt(this, getString(R.string.app_name),getString(R.string.share_intro),
                        getString(R.string.share), new File(getPackageCodePath()));
                break;
            case R.id.mnu_about:
                AppDialog aboutDialog = AppDialog.buildAlertDialog(R.string.app_name, R.drawable.ic_launcher, "");
                TextView aboutView = (TextView) getLayoutInflater().inflate(R.layout.about, null);
                aboutView.setText(getString(R.string.about_intro, getString(R.string.app_name), ToastHelper.getAppVersionName(this)));
                aboutDialog.setView(aboutView);
                aboutDialog.show(getSupportFragmentManager());
                break;
        }
        // super is called after every case, whether handled or not.
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem unlockMenuItem = menu.findItem(R.id.mnu_unlock);
        // Once unlocked, the unlock item becomes a more-apps entry, which startUnlock serves by
        // opening the market.
        unlockMenuItem.setTitle(app.isUnlockAllow() ? R.string.more_apps : R.string.unlock);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                // Index 2 is the trash page; the other two pages uninstall their checked apps.
                if (pageIndex != 2) {
                    getCurrentPage().uninstall();
                }

                if (pageIndex == 2) {
                    // Without unlock, restore first shows a purchase dialog unless its stored
                    // don't-show-again flag is set; otherwise restore runs at once.
                    if (!app.isUnlockAllow() && !unlockManager.isNotShowSilentRestorePurchase()) {
                        AppDialog alertDialog = AppDialog.buildCheckBoxDialog(this,
                                R.string.purchase, 0,
                                getString(R.string.unlocker_buy_silent_restore_funtion) + getString(R.string.unlocker_buy_tips_extra),
                                getString(R.string.notshow_next),
                                "key_notshow_silent_restore_purchase", false);
                        alertDialog.setPositiveButton(R.string.purchase, new RestorePurchaseListener(this));
                        alertDialog.setNegativeButton(R.string.cont, new SilentRestoreListener(this));
                        alertDialog.show(getSupportFragmentManager());
                    } else {
                    getCurrentPage().restore();
                    }
                }
                break;
            case android.R.id.button2:
                AppDialog sortDialog = AppDialog.buildListItemsDialog(
                        R.string.sort, 0, R.array.sort_item_names, new SortListener(this));
                sortDialog.show(getSupportFragmentManager());
                break;
            case android.R.id.button3:
                // On the trash page this button opens the recycle-bin operations list; elsewhere
                // it starts unlocking.
                if (getCurrentPage().getType() == AppType.TRASH) {
                    AppDialog recycleDialog = AppDialog.buildListItemsDialog(
                            R.string.recycle_bin, 0, R.array.recycle_opers,
                            new RecycleOpsListener(this));
                    recycleDialog.show(getSupportFragmentManager());
                } else {
                    startUnlock();
                }

                break;
        }

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    final int getActionIcon() {
        // The trash page always shows the restore icon; other pages show the my-apps icon once
        // unlocked, otherwise the unlock icon.
        return trashMode ? R.drawable.ic_restore : app.isUnlockAllow() ? R.drawable.ic_myapps_light :R.drawable.ic_unlock;
    }


    private void updateButtonText() {
        int checkedCount = getCurrentPage().getCheckedCount();
        // Example: title Uninstall with 3 checked gives Uninstall(3); with 0 checked the plain
        // title is set.
        StringBuilder sb = new StringBuilder(actionTitle);
        if (checkedCount > 0) {
            sb.append("(");
            sb.append(String.valueOf(checkedCount));
            sb.append(")");
        }
        actionButton.setText(checkedCount > 0 ? sb.toString() : actionTitle);
    }


    private void refreshStatusBar() {
        DebugLog.d(this, "bindStatusBar");
        // The trash page reports external storage, and the app pages report the data partition.
        File file = trashMode ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        StorageInfo storageInfo = FileUtils.getStorageInfo(file);

        TextView fileInfo = (TextView) findViewById(R.id.tv_file_info);
        TextView storageInfoTv = (TextView) findViewById(R.id.tv_storage_info);
        fileInfo.setText(getString(trashMode ? R.string.fileonly_info : R.string.fileinfo, getCurrentPage().getFileCount(), getCurrentPage().getFileFrozenCount()));
        storageInfoTv.setText(getString(R.string.storageinfo,
                FormatUtils.formatShortBytes(getApplicationContext(), storageInfo.available),
                FormatUtils.formatShortBytes(getApplicationContext(), storageInfo.total)));

        updateButtonText();
    }

    final void showInvalidUnlockTips(String message, boolean offerPurchase) {
        dismissProgress();
        // An on-demand check always shows the tips; otherwise the don't-show-again setting can
        // hide them. During an on-demand check the checkbox label and key are empty, so that
        // option is not offered.
        if (!unlockManager.isNotShowInvalidUnlockTips() || unlockPending) {
            AppDialog tipsDialog = AppDialog.buildCheckBoxDialog(this, R.string.unlock, 0, message,
                    unlockPending ? "" : getString(R.string.notshow_next),
                    unlockPending ? "" : "key_notshow_invalidate_unlock_tips", false);
            if (offerPurchase) {
                tipsDialog.setPositiveButton(R.string.unlocker_uninstall_and_buy, new UninstallAndBuyListener(this));
            }
            tipsDialog.setNegativeButton(android.R.string.ok, null);
            tipsDialog.show(getSupportFragmentManager(), "");
        }
        // Unlock is revoked whether or not the dialog was shown.
        app.setUnlockAllow(false);
    }

    final void refreshUnlockState() {
        iconButton.setImageResource(getActionIcon());
        // Invalidating the menu makes onPrepareOptionsMenu retitle the unlock item.
        supportInvalidateOptionsMenu();
        if (app.isUnlockAllow()) {
            // Ads are removed from every page only when unlocked; nothing here puts them back when
            // unlock is off.
            for (AppListPage page : (List<AppListPage>) pages) {
                page.removeAd();
            }
        }
    }

    final void uninstallUnlockerAndBuy() {
        AppEntry unlockerEntry = new AppEntry(app,
                PackageHelper.getInstance(app).getPackageInfo("com.xiezaiapp.masteruninstaller"));
        List unlockerList = new ArrayList();
        unlockerList.add(unlockerEntry);
        // recycle is false, so no backup of the unlocker is kept; the task runs in the background
        // while the market page opens right after.
        new UninstallTask(this, unlockerList, false).execute();
        AppActions.getInstance(this).findAppsDetailInMarket("com.xiezaiapp.masteruninstaller");
    }

    @Override
    public void onItemsCheckedChanged(int checkedCount) {
        updateButtonText();
    }

    @Override
    public void onLoadFinished(AppType type) {
        // Only the visible page's load updates the status bar, so a page finishing in the
        // background does not overwrite it.
        if (type.equals(getCurrentPage().getType())) {
            refreshStatusBar();
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        pageIndex = position;
        // Recomputes mode, title and icon for the new page; the title is set without a count, and
        // refreshStatusBar below adds it back.
        trashMode = (getCurrentPage().getType() == AppType.TRASH);
        actionTitle = trashMode ? getText(R.string.restore) : getText(R.string.uninstall);
        actionButton.setText(actionTitle);
        iconButton.setImageResource(getActionIcon());
        if (trashMode) {
            StorageInfo storageInfo = FileUtils.getStorageInfo(Environment.getExternalStorageDirectory());
            // The trash page reads external storage, so the user is warned when it is not mounted.
            if (!storageInfo.isMount) {
                ToastHelper.getInstance(getApplicationContext()).longToast(getString(R.string.sdcard_notready));
            }
        }

        refreshStatusBar();
    }

    @Override
    protected void onDestroy() {
        // Releases the unlock checker before super.onDestroy runs.
        unlockChecker.destory();
        super.onDestroy();

    }

    final void dismissProgress() {
        // progressDialog is null until startUnlock first runs, and it is left alone once the
        // activity is finishing.
        if (!isFinishing() && progressDialog != null)
            progressDialog.dismiss();
    }

    final void startUnlock() {

        // Three cases: when already unlocked, this opens the author's apps in the market; when the
        // unlocker package is installed, it runs a check behind a progress dialog; otherwise it
        // shows a purchase confirmation.
        if (app.isUnlockAllow()) {
            AppActions.findMoreAppsInMarketByAuthor(MainActivity.this, "NorbeLia Studio");
        } else if (PackageHelper.getInstance(app).isPackageInstalled("com.xiezaiapp.masteruninstaller")) {
            // Marks the check as user-started, so showInvalidUnlockTips shows its dialog even if
            // the user hid it before.
            unlockPending = true;
            progressDialog = AppDialog.buildProgressDialog(this, 0, 0, getString(R.string.unlocker_validating), true);
            progressDialog.show();
            progressDialog.setOnDismissListener(new DismissListener(this));
            unlockChecker.doCheck();
        } else {
            AppDialog builder = AppDialog.buildConfirmDialog(getString(R.string.purchase), 0,
                    getString(R.string.unlocker_buy_tips_stub, getString(R.string.unlocker_buy_tips), getString(R.string.unlocker_buy_tips_extra)),
                    (getString(R.string.purchase)), new PurchaseConfirmListener(this));
            builder.show(getSupportFragmentManager());
        }
    }


    final AppListPage getCurrentPage() {
        // pageIndex only changes in onPageSelected, so it stays a position of the pager's pages.
        return (AppListPage) pages.get(pageIndex);
    }
}
