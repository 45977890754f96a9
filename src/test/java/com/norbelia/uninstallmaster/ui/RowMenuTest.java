/*
 * Drives the long-press menu of list rows on the user and bin pages and checks what each item
 * starts or asks. longPress fires the list's long-click listener by hand, so positions count the
 * header row at 0. pick clicks one item, runs queued work with idle and pops the next started
 * activity, which is null when the item starts none. The freeze test chains its steps, so the
 * unlock flag, the enabled state of both packages and the SU_DENY file all carry into later
 * presses.
 */
package com.norbelia.uninstallmaster.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ga.doa.vgh.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class RowMenuTest extends AppTestCase {

    AlertDialog longPress(MainActivity activity, int page, int position) {
        ListView list = page(activity, page).getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
        return dialog();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each pick sees only what its own
     * click started.
     */
    Intent pick(AlertDialog menu, int item) {
        shadowOf(menu).clickOnItem(item);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void userRowMenuRunsEachItem() throws Exception {
        MainActivity activity = start();
        waitForRows(activity, 0);
        ListView list = page(activity, 0).getListView();
        // Position 0 is the header: the listener returns false there and leaves the press
        // unconsumed.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        // 1: this app's row, under the ad header
        AlertDialog menu = longPress(activity, 0, 1);
        assertArrayEquals(new CharSequence[] {"Uninstall", "Share", "Freeze", "Market details", "App details", "Open"},
                shadowOf(menu).getItems());
        // Share starts an outer intent that carries the ACTION_SEND intent in EXTRA_INTENT, as a
        // chooser does, and its stream is a file URI of this app's APK path.
        Intent send = pick(menu, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("file://" + app.getApplicationInfo().sourceDir, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("market://details?id=" + app.getPackageName(), pick(menu, 3).getDataString());
        Intent details = pick(menu, 4);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + " package:" + app.getPackageName(),
                details.getAction() + " " + details.getData());
        // Open targets MainActivity only because the pressed row is this app itself.
        assertEquals(new ComponentName(app, MainActivity.class), pick(menu, 5).getComponent());
        // Uninstall starts nothing directly: it raises the same confirmation as the uninstall
        // button, counting just the pressed row.
        pick(menu, 0);
        assertEquals("Uninstall the 1 selected apps?", message(dialog()));
    }

    @Test
    public void binRowMenuDeletes() throws Exception {
        // One backup in the bin gives page 2 a single row at position 1, after the header.
        backupInBin("com.android.clock", "Clock", "clock.apk");
        MainActivity activity = start();
        showPage(activity, 2);
        AlertDialog menu = longPress(activity, 2, 1);
        assertArrayEquals(new CharSequence[] {"Restore", "Share", "Delete", "Market details"}, shadowOf(menu).getItems());
        pick(menu, 2);
        assertEquals("Delete the 1 selected backups?", message(dialog()));
    }

    @Test
    public void freezeNeedsUnlockAndRoot() throws Exception {
        // Books is disabled, so its row offers Unfreeze, and the menus below show Alarm at
        // position 1 and Books at 2.
        installPackage("com.example.alarm", "Alarm", false, 3000);
        installPackage("com.example.books", "Books", false, 3000);
        app.getPackageManager().setApplicationEnabledSetting("com.example.books",
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        MainActivity activity = start();
        waitForRows(activity, 0);
        // Without the unlock flag, Freeze only opens a tip whose positive button leads to the
        // unlocker's market page.
        pick(longPress(activity, 0, 1), 2);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=com.xiezaiapp.masteruninstaller", shadowOf(app).getNextStartedActivity().getDataString());

        app.setUnlockAllow(true);
        boolean[] redrawn = {false};
        // The observer proves that the adapter signals a change after unfreezing, so the row
        // redraws in its new state.
        page(activity, 0).adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawn[0] = true;
            }
        });
        AlertDialog menu = longPress(activity, 0, 2);
        assertArrayEquals(new CharSequence[] {"Uninstall", "Share", "Unfreeze", "Market details", "App details"},
                shadowOf(menu).getItems());
        pick(menu, 2);
        assertTrue(suRan("pm enable com.example.books"));
        assertEquals("Unfrozen (the whole package)", ShadowToast.getTextOfLatestToast());
        assertTrue(redrawn[0]);

        pick(longPress(activity, 0, 1), 2);
        AlertDialog tips = dialog();
        assertEquals("A frozen Alarm can't run until it is unfrozen. Freeze it?", message(tips));
        ((CheckBox) shadowOf(tips).getView()).setChecked(true);
        tips.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        idle();
        assertTrue(suRan("pm disable com.example.alarm"));
        assertEquals("Frozen", ShadowToast.getTextOfLatestToast());

        // While SU_DENY exists the root request fails, so the press ends at the no-root tip.
        SU_DENY.createNewFile();
        pick(longPress(activity, 0, 1), 2);
        assertEquals(app.getString(R.string.notcansu_tips), message(dialog()));

        // the user leaves while su runs
        SU_DENY.delete();
        // Pausing the slow handler's looper holds the su job queued by this Unfreeze while the
        // activity is paused, stopped and destroyed. The toast after unpausing shows that the job
        // still finishes and reports without the activity.
        ShadowLooper slow = shadowOf(app.getHandler().getSlowHandler().getLooper());
        slow.pause();
        shadowOf(longPress(activity, 0, 2)).clickOnItem(2);
        controller.pause().stop().destroy();
        slow.unPause();
        idle();
        assertEquals("Unfrozen (the whole package)", ShadowToast.getTextOfLatestToast());
    }
}
