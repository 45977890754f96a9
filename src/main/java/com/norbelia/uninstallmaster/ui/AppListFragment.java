/*
 * Shows one category of apps, chosen by the AppType argument, as a checkable list loaded through
 * AppLoader, and turns checked items, context-menu picks and long-click picks into uninstall,
 * restore, delete, freeze, open, share and detail actions. Loading starts in onActivityCreated.
 * onLoadFinished attaches the adapter, applies the saved sort and tells the hosting activity,
 * which must implement AppListCallback. Most actions build a one-element or checked-items list and
 * pass it to uninstallApps, restoreApps or confirmDelete, which check the count and root access
 * before showing an AppDialog whose listener receives this fragment and the lists. Freezing goes
 * through setAppFrozen, which hands a FreezeTask to the app's slow handler.
 */
package com.norbelia.uninstallmaster.ui;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.norbelia.common.AppActions;
import com.norbelia.common.DebugLog;
import com.norbelia.common.FormatUtils;
import com.norbelia.common.PackageHelper;
import com.norbelia.common.ToastHelper;
import com.norbelia.common.storage.FileUtils;
import com.norbelia.common.storage.StorageType;
import com.norbelia.common.root.RootHelper;
import com.norbelia.uninstallmaster.common.AppSettings;
import com.norbelia.uninstallmaster.common.UMApplication;
import com.norbelia.uninstallmaster.dao.AppEntry;
import com.norbelia.uninstallmaster.dao.AppListAdapter;
import com.norbelia.uninstallmaster.dao.AppLoader;
import com.norbelia.uninstallmaster.dao.AppSortComparator;
import com.norbelia.uninstallmaster.dao.AppType;
import com.norbelia.uninstallmaster.dao.AppViewHolder;
import com.norbelia.uninstallmaster.dao.SortState;
import com.ga.doa.vgh.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppListFragment extends AppListPage implements LoaderManager.LoaderCallbacks<List>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Argument keys written by newInstance and read back in onCreate, getType and the action
     * methods.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_TYPE = "key_type";
    private AppListCallback host;
    /**
     * Static, so every newInstance call overwrites it for all instances and the last fragment
     * created wins.
     */
    static Handler handler;

    UMApplication app;
    AppListAdapter adapter;

    /**
     * True when this list is the recycle bin; set once in onCreate from the type argument.
     */
    boolean isTrash;
    SparseBooleanArray sortDescending;
    Button okButton;
    List appList;
    /**
     * Inflated once and added only while the unlock is not allowed; removeAd takes it out again.
     */
    private View adHeader;

    /**
     * Reads the entry through two tags: the row view's tag is its AppViewHolder, and that holder's
     * checkbox carries the AppEntry, so the adapter must set both.
     */
    private static AppEntry getAppInfo(AdapterView.AdapterContextMenuInfo info) {
        AppViewHolder viewHolder = (AppViewHolder) info.targetView.getTag();
        return (AppEntry) viewHolder.cBox.getTag();
    }

    /**
     * Shows the delete confirmation only when checkSelect accepts the count; DeleteConfirmListener
     * receives this fragment and the same list.
     */
    private void confirmDelete(final List recordList) {
        int count = recordList.size();
        if (ToastHelper.getInstance(app).checkSelect(count)) {

            AppDialog dialog = AppDialog.buildConfirmDialog(getString(R.string.delete), 0,
                    getString(R.string.delete_file_confirm, count), getString(android.R.string.ok),
                    new DeleteConfirmListener(this, recordList));
            dialog.show(getFragmentManager(), "");
        }

    }

    /**
     * Splits entries into system and user apps and sums only the system sizes, since only system
     * apps need root and room under /system/app/. Example: system entries of 3 MB and 5 MB give
     * systemSize 8 MB, so the alert shows unless at least 8 MB is available there; user apps add
     * nothing to the check.
     */
    private void restoreApps(List recordList) {
        int count = recordList.size();
        if (ToastHelper.getInstance(app).checkSelect(count)) {
            List systemList = new ArrayList();
            List userList = new ArrayList();
            AppEntry appEntry;
            long systemSize = 0;
            for (Iterator i = recordList.iterator(); i.hasNext(); ) {
                appEntry = (AppEntry) i.next();
                if (appEntry.isSystemApp) {
                    systemList.add(appEntry);
                    systemSize += appEntry.size;
                }
                if (!appEntry.isSystemApp) {
                    userList.add(appEntry);
                }
            }
            // One system entry without su stops the whole restore, user apps included.
            if (systemList.size() > 0 && !RootHelper.getInstance(getActivity()).isCanSu()) {
                AppDialog.buildAlertDialog(R.string.restore, 0, getString(R.string.restore_roottips))
                        .show(getFragmentManager(), "");
                return;
            }
            if (FileUtils.getStoreSize(StorageType.AVAILABLE, new File("/system/app/")) < systemSize) {
                AppDialog.buildAlertDialog(
                        R.string.restore,
                        0,
                        getString(R.string.restore_insufficient, FormatUtils.formatBytes(getActivity(), systemSize)))
                        .show(getFragmentManager(), "");
                return;
            }

            // The checkbox, stored under key_restore_del_trash and checked by default, asks
            // whether to drop the trash copies; the listener gets the user and system lists
            // separately.
            AppDialog dialog = AppDialog.buildCheckBoxDialog(
                    getActivity(),
                    R.string.restore,
                    0,
                    getString(R.string.restore_confirm, userList.size(), systemList.size()),
                    getString(R.string.del_trash_file),
                    "key_restore_del_trash", true);
            dialog.setPositiveButton(android.R.string.ok, new RestoreConfirmListener(this, userList, systemList));
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.show(getFragmentManager(), "");
        }
    }

    private void uninstallApps(List recordList) {
        int count = recordList.size();
        if (ToastHelper.getInstance(app).checkSelect(count)) {
            // The system flag comes from this list's type, not from each entry, so every entry
            // here is treated alike.
            boolean isSystem = getArguments().getSerializable(KEY_TYPE) == AppType.SYSTEM;
            if (isSystem && !RootHelper.getInstance(getActivity()).isCanSu()) {
                AppDialog.buildAlertDialog(getString(R.string.app_name), 0, getString(R.string.notcansu_tips))
                        .show(getFragmentManager(), "root");
                return;
            }

            StringBuilder builder = new StringBuilder();
            // For system lists the message becomes two numbered lines, e.g. with 3 apps: 1、 then
            // the system tips, then 2、 with before_user_uninstall for 3; user lists show only the
            // last part.
            if (isSystem) {
                // 系统应用提示
                builder.append("1、");
                builder.append(getString(R.string.uninstall_sysapp_tips));
                builder.append("\n");
                builder.append("2、");

            }

            builder.append(getString(R.string.before_user_uninstall, count));
            AppDialog dialog = AppDialog.buildCheckBoxDialog(getActivity(), R.string.uninstall, 0, builder.toString(),
                    getString(R.string.moveto_trash), "key_moveto_trash", true);
            dialog.setPositiveButton(android.R.string.ok, new UninstallConfirmListener(this, recordList));
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.show(getFragmentManager(), "checkbox");
        }

    }

    /**
     * Title and type go into the arguments, which the framework keeps when it re-creates the
     * fragment; the handler goes into the static field instead.
     */
    public static AppListFragment newInstance(String title, AppType type, Handler mHandler) {

        AppListFragment f = new AppListFragment();

        // Supply title and type as arguments.
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putSerializable(KEY_TYPE, type);
        f.setArguments(args);
        handler = mHandler;
        return f;
    }

    /**
     * menuId is a position in the long-click list (the ITEM_* constants), not a menu item id. When
     * isTrash is true (the recycle bin's menu), ITEM_UNINSTALL restores and ITEM_FREEZE asks to
     * delete instead.
     */
    final void onMenuAction(AppEntry entry, int menuId, boolean isTrash) {

        // Wraps the single entry so the list-based uninstall, restore and delete paths can be
        // reused for one app.
        List recordList = new ArrayList();
        recordList.add(entry);

        switch (menuId) {
            case MenuId.ITEM_UNINSTALL: {
                if (!isTrash) {
                    uninstallApps(recordList);
                } else {
                    restoreApps(recordList);
                }
            }
            break;
            case MenuId.ITEM_OPEN: {
                AppActions.launchApp(getActivity(), entry.pkgName);

            }
            break;
            case MenuId.ITEM_FREEZE: {
                if (!isTrash) {
                    // isFrozen is the current state, so the same item unfreezes a frozen app and
                    // freezes an enabled one.
                    boolean isFrozen = PackageHelper.getInstance(getActivity()).isAppDisabled(entry.pkgName);
                    AppSettings settings = new AppSettings(getActivity());
                    // Without the unlock, this item only offers the purchase dialog.
                    if (app.isUnlockAllow()) {
                        //取消冻结不需要提示
                        if (!isFrozen && !settings.isNotShowSetAppStateTips()) {
                            AppDialog dialog = AppDialog.buildCheckBoxDialog(getActivity(), isFrozen ? R.string.unfreeze : R.string.freeze,
                                    0,
                                    getString(R.string.set_state_tips, entry.appName),
                                    getString(R.string.notshow_next),
                                    "key_notshow_set_appstate_tips", false);
                            dialog.setPositiveButton(android.R.string.ok, new FreezeConfirmListener(this, isFrozen, entry));
                            dialog.setNegativeButton(android.R.string.cancel, null);
                            dialog.show(getFragmentManager());
                            // Leaves the switch so setAppFrozen below is not called now; the
                            // confirmation's listener is given the state and entry instead.
                            break;
                        }
                        // Reached when unfreezing or when the user turned the tips off, so the
                        // change starts at once.
                        setAppFrozen(isFrozen, entry.pkgName);
                    } else {
                        AppDialog.buildConfirmDialog(getString(R.string.purchase), 0,
                                getString(R.string.unlocker_buy_single_funtion) + getString(R.string.unlocker_buy_tips_extra),
                                getString(R.string.purchase), new PurchaseListener(this)).show(getFragmentManager());
                    }


                } else {
                    confirmDelete(recordList);
                }
            }
            break;
            case MenuId.ITEM_MARKET_DETAILS: {

                AppActions.getInstance(getActivity()).findAppsDetailInMarket(entry.pkgName);
            }
            break;
            case MenuId.ITEM_SHOW_INSTALLED_DETAILS: {
                AppActions.getInstance(getActivity()).showInstalledAppDetails(entry.pkgName);
            }
            break;
            case MenuId.ITEM_SHARE_IT: {
                AppActions.shareIt(getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.share_app_content, getString(R.string.app_name), entry.appName),
                        getString(R.string.str_pls_select_share_way),
                        entry.srcFile);
            }
            break;

        }

    }

    /**
     * Shows the progress dialog first, then posts FreezeTask to the app's slow handler;
     * FreezeDoneTask dismisses the dialog later. The ComponentName has an empty class name, so
     * only the package is named.
     */
    final void setAppFrozen(final boolean isFrozen, String packageName) {
        final ComponentName mComponentName = new ComponentName(packageName, "");
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(isFrozen ? getString(R.string.unfreezing) : getString(R.string.freezing));
        progressDialog.show();

        app.getHandler().getSlowHandler().post(new FreezeTask(this, isFrozen, mComponentName, progressDialog));
    }

    @Override
    public final void doRecycleBinActions(int menuId) {
        switch (menuId) {
            case MenuId.MENU_RESTORE: {
                restore();
            }
            break;
            case MenuId.MENU_CONFIRM_DELETE: {
                confirmDelete(adapter.getSelectedItems());
            }
            break;
            case MenuId.MENU_CONFIRM_DELETE_ALL: {
                confirmDelete(adapter.getList());
            }
            break;
        }

    }

    @Override
    public final int getCheckedCount() {
        return adapter.getSelectedItems().size();
    }

    @Override
    public final int getFileCount() {
        return adapter.getCount();
    }

    @Override
    public final int getFileFrozenCount() {
        return adapter.getFrozenCount();
    }

    @Override
    public final AppType getType() {

        return (AppType) getArguments().getSerializable(KEY_TYPE);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DebugLog.d(this, "onActivityCreated" + (savedInstanceState == null));

        // The list stays hidden until onLoadFinished shows it without animation.
        setListShown(false);
        setEmptyText(getString(R.string.no_records));

        getListView().setOnItemClickListener(this);

        // Maps a sort column to its descending flag.
        sortDescending = new SparseBooleanArray();
        appList = new ArrayList();

        // The header is added before onLoadFinished calls setListAdapter, the order ListView
        // needed for header views on older platform releases.
        if (!app.isUnlockAllow()) {
            if (adHeader == null) {
                adHeader = LayoutInflater.from(app).inflate(R.layout.adview, null);
            }
            getListView().addHeaderView(adHeader);
        }


        // Id 0 is the only loader; onCreateLoader ignores id and args and builds an AppLoader for
        // this fragment's type.
        getLoaderManager().initLoader(0, null, this);

        getListView().setOnItemLongClickListener(this);

        // Throws ClassCastException if the activity does not implement AppListCallback.
        host = (AppListCallback) getActivity();
        // Created here but attached only in onLoadFinished, so no rows show until the first load
        // completes.
        adapter = new AppListAdapter(getActivity(), getType());

    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        AppEntry entry = getAppInfo(info);

        DebugLog.d(this, "onContextItemSelected :" + entry.pkgName);
        // Whatever item is handled, the result of super is returned.
        switch (item.getItemId()) {
            case MenuId.MENU_UNINSTALL: {
                List recordList = new ArrayList();
                recordList.add(entry);

                uninstallApps(recordList);

            }
            break;
            case MenuId.MENU_OPEN: {

                AppActions.launchApp(getActivity(), entry.pkgName);
            }
            break;
            case MenuId.MENU_SHARE_IT: {

                AppActions.shareIt(getActivity(),
                        getString(R.string.app_name),
                        getString(R.string.share_app_content, getString(R.string.app_name), entry.appName),
                        getString(R.string.str_pls_select_share_way),
                        entry.srcFile);
            }
            break;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments from newInstance and an attached activity, since getActivity is used
        // right after.
        isTrash = getArguments().getSerializable(KEY_TYPE) == AppType.TRASH;
        okButton = (Button) this.getActivity().findViewById(android.R.id.button1);
        app = (UMApplication) getActivity().getApplicationContext();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        AppEntry entry = getAppInfo(info);
        // Open and Share are offered only when the package resolves to a main activity.
        final ResolveInfo mainActivityInfo = PackageHelper.getInstance(getActivity()).getMainActionResolveInfo(entry.pkgName);
        menu.add(0, MenuId.MENU_UNINSTALL, 1, R.string.uninstall);
        if (mainActivityInfo != null) {

            menu.add(0, MenuId.MENU_OPEN, 2, R.string.open);
            menu.add(0, MenuId.MENU_SHARE_IT, 3, R.string.share);
        }

        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public final Loader<List> onCreateLoader(int id, Bundle args) {

        return new AppLoader(getActivity(), (AppType) getArguments().getSerializable(KEY_TYPE));

    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        AppViewHolder tag = (AppViewHolder) view.getTag();
        // Rows without a holder or checkbox are ignored.
        if (tag != null && tag.cBox != null) {
            tag.cBox.setChecked(!tag.cBox.isChecked());
        }

    }

    @Override
    public final boolean onItemLongClick(final AdapterView parent, View view, int position, long id) {


        final AppEntry item = (AppEntry) parent.getAdapter().getItem(position);
        // The ad header row carries no entry.
        if (item == null) {
            return false;
        }
        // Recomputed from the arguments; it gives the same value as the isTrash field set in
        // onCreate.
        final boolean isTrash = getArguments().getSerializable(KEY_TYPE) == AppType.TRASH;

        CharSequence[] items = null;
        if (isTrash) {
            items = getResources().getTextArray(R.array.recycle_items_click);

        } else {
            // The order must match the ITEM_* positions in MenuId because onMenuAction reads the
            // pick as a position; Open is last, so leaving it out shifts nothing.
            List itemList = new ArrayList();
            itemList.add(getString(R.string.uninstall));
            itemList.add(getString(R.string.share));
            itemList.add(PackageHelper.getInstance(app).isAppDisabled(item.pkgName) ? getString(R.string.unfreeze)
                    : getString(R.string.freeze));
            itemList.add(getString(R.string.app_market_detail));
            itemList.add(getString(R.string.app_detail));
            if (PackageHelper.getInstance(getActivity()).getMainActionResolveInfo(item.pkgName) != null) {
                itemList.add(getString(R.string.open));
            }
            items = (CharSequence[]) itemList.toArray(new CharSequence[]{});
        }
        AppDialog dialog = AppDialog.buildListItemsDialog(0, 0, items, new ItemMenuListener(this, item, isTrash));
        dialog.show(getFragmentManager(), "");
        // Returns false, so the long click is not marked as consumed.
        return false;
    }

    @Override
    public final void onLoaderReset(Loader<List> loader) {

    }

    @Override
    public final void onLoadFinished(Loader<List> loader, List data) {
        // Set on every load, after the header was added in onActivityCreated.
        setListAdapter(adapter);
        adapter.setData(data);

        SortState state = SortState.getState(app, getType());

        // Seeds the toggle map with the saved direction so the next sort on that column flips from
        // it.
        sortDescending.put(state.sortBy, state.isDesc);
        adapter.sort(new AppSortComparator(app, state.isDesc, state.sortBy));

        setListShownNoAnimation(true);
        host.onLoadFinished(getType());

    }

    /**
     * 搜索
     */
    @Override

    public final void queryApps(String query) {
        // Null until onActivityCreated has run; queries before that are dropped.
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }

    }

    @Override
    public final void removeAd() {
        // Checks isAdded before getListView, which needs the fragment's view.
        if (adHeader != null && isAdded() && getListView() != null && getListView().getHeaderViewsCount() > 0) {
            getListView().removeHeaderView(adHeader);

        }
    }

    @Override
    public final void restore() {

        if (adapter != null) {
            restoreApps(adapter.getSelectedItems());
        }

    }

    @Override
    public final void sort(int column) {
        if (adapter != null) {
            // An unseen column reads false, so its first sort is descending: sorting column 2 once
            // gives isDesc true, the next call false.
            boolean isDesc = !sortDescending.get(column);
            sortDescending.put(column, isDesc);

            adapter.sort(new AppSortComparator(app, isDesc, column));
            // Saved with the type's ordinal so each list type keeps its own sort.
            SortState.saveState(app, column, isDesc, getType().ordinal());

        }

    }

    @Override
    public final void uninstall() {

        if (adapter != null) {
            uninstallApps(adapter.getSelectedItems());
        }


    }

    /**
     * The three groups reuse values (1 is MENU_UNINSTALL, ITEM_SHARE_IT and MENU_CONFIRM_DELETE),
     * so each constant only means something in the method that switches on its group.
     */
    private final class MenuId {
        // Context menu item ids
        public static final int MENU_UNINSTALL = 1;
        public static final int MENU_OPEN = 2;
        public static final int MENU_SHARE_IT = 3;

        // Positions in the long-click item list
        public static final int ITEM_UNINSTALL = 0;
        public static final int ITEM_SHARE_IT = 1;
        public static final int ITEM_FREEZE = 2;
        public static final int ITEM_MARKET_DETAILS = 3;
        public static final int ITEM_SHOW_INSTALLED_DETAILS = 4;
        public static final int ITEM_OPEN = 5;

        // Recycle bin actions
        public static final int MENU_RESTORE = 0;
        public static final int MENU_CONFIRM_DELETE = 1;
        public static final int MENU_CONFIRM_DELETE_ALL = 2;

    }

}
