/*
 * Exercises the recycle bin page: restoring while locked and unlocked, the root and space checks
 * before a system restore, and the delete and empty operations. Each test builds backups with
 * backupInBin, opens the bin with bin() and checks rows by tapping. It then answers dialogs
 * through press, click and recycleOp, each of which pumps the loopers so the next dialog is ready
 * to read.
 */
package com.norbelia.uninstallmaster.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.ga.doa.vgh.R;
import com.norbelia.uninstallmaster.common.TrashUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class RecycleBinTest extends AppTestCase {

    MainActivity bin() throws Exception {
        MainActivity activity = start();
        // Swiping to page 2 makes the bin the current page that the listeners act on.
        showPage(activity, 2);
        return activity;
    }

    void press(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void click(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    void recycleOp(MainActivity activity, int item) {
        // button3 opens the operations list: item 0 restores, item 1 deletes the checked backups
        // and item 2 empties the bin.
        press(activity, android.R.id.button3);
        // No idle follows the pick; dialog() pumps before it reads the next dialog.
        shadowOf(dialog()).clickOnItem(item);
    }

    @Test
    public void restoreFromBinLocked() throws Exception {
        File a = backupInBin("com.a", "A", "a.apk");
        backupInBin("com.b", "B", "b.system.apk");
        MainActivity activity = bin();
        tap(activity, 2, 1);
        tap(activity, 2, 2);
        // Zero free blocks in /system/app make the system backup fail its space check later.
        ShadowStatFs.registerStats("/system/app", 100, 0, 0);
        press(activity, android.R.id.button1);
        // While locked, the first restore press shows the purchase prompt, and its positive button
        // opens the market page.
        click(BUTTON_POSITIVE);
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.xiezaiapp.masteruninstaller", market.getDataString());

        press(activity, android.R.id.button1);
        ((CheckBox) shadowOf(dialog()).getView()).setChecked(true);
        click(BUTTON_NEGATIVE);
        assertTrue(message(dialog()).startsWith("Not enough space in /system/app"));

        // Unchecking the system backup leaves only A, so /system/app no longer matters.
        tap(activity, 2, 2);
        // no purchase prompt this time
        press(activity, android.R.id.button1);
        assertEquals("Restore 1 user apps and 0 system apps?", message(dialog()));
        click(BUTTON_POSITIVE);
        // A locked restore hands the apk to the installer with ACTION_VIEW from a background task,
        // hence the wait.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(a), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        installPackage("com.a", "A", false, 10);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.a")));
        // Once the package exists and PACKAGE_ADDED is broadcast, the page drops the restored
        // backup: its file is deleted and one file remains.
        waitFor(() -> page(activity, 2).getFileCount() == 1);
        assertFalse(a.exists());
    }

    @Test
    public void restoreUnlockedInstallsThroughSu() throws Exception {
        backupInBin("com.a", "A", "a.apk");
        MainActivity activity = bin();
        // Once unlocked, the same restore runs pm install through su, which suRan finds in the
        // log.
        app.setUnlockAllow(true);
        tap(activity, 2, 1);
        press(activity, android.R.id.button1);
        click(BUTTON_POSITIVE);
        String line = "pm install -r \"" + TrashUtils.getTrashFilePath("com.a.apk").getPath() + "\"";
        waitFor(() -> suRan(line));
    }

    @Test
    public void restoreChecksRootBeforeSpaceAndSkipsInstalledSystemApps() throws Exception {
        backupInBin("com.b", "B", "b.system.apk");
        MainActivity activity = bin();
        tap(activity, 2, 1);
        ShadowStatFs.registerStats("/system/app", 100, 0, 0);
        // With su refused and no space at once, the root message is shown, so root is checked
        // first.
        SU_DENY.createNewFile();
        page(activity, 2).restore();
        assertEquals("Restoring system apps needs root.", message(dialog()));

        SU_DENY.delete();
        ShadowStatFs.registerStats("/system/app", 1000, 500, 500);
        // Root and space are now allowed, and com.b is already installed as a system app, so the
        // restore skips it.
        installPackage("com.b", "B", true, 10);
        page(activity, 2).restore();
        click(BUTTON_POSITIVE);
        waitFor(() -> message(dialog()).startsWith("System apps restored."));
        assertEquals("System apps restored. 1 already installed and skipped. Reboot to use them."
                + " The user apps come next.", message(dialog()));
        // No command containing "cat " reached su for the skipped backup.
        assertFalse(new String(Files.readAllBytes(SU_LOG.toPath())).contains("cat "));
    }

    @Test
    public void recycleBinOperations() throws Exception {
        File a = backupInBin("com.a", "A", "a.apk");
        backupInBin("com.b", "B", "b.system.apk");
        MainActivity activity = bin();
        tap(activity, 2, 1);
        // Item 0 only raises the restore confirmation; the test moves on without answering it.
        recycleOp(activity, 0);
        assertEquals("Restore 1 user apps and 0 system apps?", message(dialog()));

        recycleOp(activity, 1);
        assertEquals("Delete the 1 selected backups?", message(dialog()));
        click(BUTTON_POSITIVE);
        // The delete runs in the background, and the page reloads to one file.
        waitFor(() -> page(activity, 2).getFileCount() == 1);
        assertFalse(a.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        // Once confirmed, item 2 empties the bin, leaving its directory with no entries.
        recycleOp(activity, 2);
        click(BUTTON_POSITIVE);
        waitFor(() -> page(activity, 2).getFileCount() == 0);
        assertEquals(0, TrashUtils.getTrashFilePath("").list().length);
    }
}
