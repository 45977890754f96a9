/*
 * Checks the uninstall button from selection to result. tap ticks rows by package name, and
 * pressUninstall returns the confirmation dialog. The tests then look either for an ACTION_DELETE
 * intent on the plain path or for pm commands in the su log on the root path, plus the APK copy in
 * the bin, whose name bin predicts through TrashUtils. toastAfter confirms and waits for the first
 * toast after a reset.
 */
package com.norbelia.uninstallmaster.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListView;

import com.ga.doa.vgh.R;
import com.norbelia.uninstallmaster.common.TrashUtils;
import com.norbelia.uninstallmaster.dao.AppEntry;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class UninstallTest extends AppTestCase {

    // by package: this app's own row does not always sort last
    void tap(MainActivity activity, int page, PackageInfo pi) {
        ListView list = page(activity, page).getListView();
        // Starts at 1 to skip the header at position 0 and clicks every row whose package matches.
        // When none matches, nothing is clicked and nothing fails here.
        for (int i = 1; i < list.getCount(); i++) {
            if (((AppEntry) list.getItemAtPosition(i)).pkgName.equals(pi.packageName)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            }
        }
    }

    AlertDialog pressUninstall(MainActivity activity) {
        activity.findViewById(android.R.id.button1).performClick();
        return dialog();
    }

    static File src(PackageInfo pi) {
        return new File(pi.applicationInfo.sourceDir);
    }

    File bin(PackageInfo pi, String suffix) {
        // String.replace swaps every ".apk" in the file name, so base.apk with the suffix
        // ".system.apk" becomes base.system.apk in the bin.
        return TrashUtils.getTrashFilePath(src(pi).getName().replace(".apk", suffix));
    }

    String toastAfter(AlertDialog confirm) throws Exception {
        // Resetting first keeps a toast from an earlier step from satisfying the wait.
        ShadowToast.reset();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    @Test
    public void uninstallUserAppsBacksUpThenRemoves() throws Exception {
        PackageInfo alarm = installPackage("com.example.alarm", "Alarm", false, 2000);
        PackageInfo books = installPackage("com.example.books", "Books", false, 3000);
        // The bytes are read before uninstalling, so the bin copy can be compared byte for byte.
        byte[] booksBytes = Files.readAllBytes(src(books).toPath());
        MainActivity activity = start();
        waitForRows(activity, 0);
        tap(activity, 0, books);
        AlertDialog confirm = pressUninstall(activity);
        assertTrue(((CheckBox) shadowOf(confirm).getView()).isChecked());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without the unlock flag the app hands removal to the system with an ACTION_DELETE
        // intent, started off the click path, so the test polls for it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.books", intent.getDataString());
        assertArrayEquals(booksBytes, Files.readAllBytes(bin(books, ".apk").toPath()));

        // Deleting the package and sending the removal broadcast by hand drops the list to two
        // rows without a restart.
        shadowOf(app.getPackageManager()).deletePackage("com.example.books");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.books")));
        waitFor(() -> page(activity, 0).adapter.getCount() == 2);

        // With the unlock flag, the same button runs pm uninstall through su and still keeps a
        // backup.
        app.setUnlockAllow(true);
        tap(activity, 0, alarm);
        assertEquals(app.getString(R.string.uninstall_success), toastAfter(pressUninstall(activity)));
        assertTrue(suRan("pm uninstall com.example.alarm"));
        assertTrue(bin(alarm, ".apk").exists());
    }

    @Test
    public void uninstallStopsOnNothingCheckedLowSpaceOrMissingApk() throws Exception {
        PackageInfo alarm = installPackage("com.example.alarm", "Alarm", false, 2000);
        PackageInfo books = installPackage("com.example.books", "Books", false, 5000);
        MainActivity activity = start();
        waitForRows(activity, 0);
        app.setUnlockAllow(true);
        // With nothing ticked, the press ends at a toast asking for at least one app.
        pressUninstall(activity);
        assertEquals(app.getString(R.string.select_least_one), ShadowToast.getTextOfLatestToast());

        // registerStats takes the block count, free blocks and available blocks. One available
        // block is too little room, so a Not enough space dialog stops the run before pm uninstall
        // and before the delete intent.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1, 1);
        tap(activity, 0, books);
        pressUninstall(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> message(dialog()).startsWith("Not enough space"));
        assertFalse(suRan("pm uninstall com.example.books"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // 500 available blocks pass the space check, which leaves the deleted Alarm APK as the
        // only obstacle.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        src(alarm).delete();
        tap(activity, 0, alarm);
        pressUninstall(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        String missing = app.getString(R.string.apkfile_notexists, src(alarm).getName());
        waitFor(() -> message(dialog()).equals(missing));
        // These checks on Books show that the failed run left it neither uninstalled through su
        // nor backed up.
        assertFalse(suRan("pm uninstall com.example.books"));
        assertFalse(bin(books, ".apk").exists());
    }

    @Test
    public void uninstallSystemAppsNeedsRootThenBacksUpAndDeletes() throws Exception {
        PackageInfo maps = installPackage("com.android.maps", "Maps", true, 2000);
        // Setting FLAG_UPDATED_SYSTEM_APP and installing again stores the changed flags. This
        // makes Maps an updated system app, while Phone stays a plain one.
        maps.applicationInfo.flags |= ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        shadowOf(app.getPackageManager()).installPackage(maps);
        PackageInfo phone = installPackage("com.android.phone", "Phone", true, 3000);
        byte[] phoneBytes = Files.readAllBytes(src(phone).toPath());
        MainActivity activity = start();
        showPage(activity, 1);
        tap(activity, 1, maps);
        tap(activity, 1, phone);
        SU_DENY.createNewFile();
        assertEquals(app.getString(R.string.notcansu_tips), message(pressUninstall(activity)));

        SU_DENY.delete();
        AlertDialog confirm = pressUninstall(activity);
        // The confirmation numbers two tips, and the second is formatted with 2 for the two
        // selected apps.
        assertEquals("1、" + app.getString(R.string.uninstall_sysapp_tips) + "\n2、"
                + app.getString(R.string.before_user_uninstall, 2), message(confirm));
        assertEquals(app.getString(R.string.uninstall_success), toastAfter(confirm));
        // A plain system app's backup takes the .system.apk suffix, and its source APK is removed.
        assertArrayEquals(phoneBytes, Files.readAllBytes(bin(phone, ".system.apk").toPath()));
        assertFalse(src(phone).exists());
        List<String> su = Files.readAllLines(SU_LOG.toPath());
        assertTrue(suRan("pm uninstall com.android.phone"));
        // For the updated system app, pm uninstall runs before the rm -f of its APK, checked by
        // their order in the su log.
        assertTrue(su.indexOf("pm uninstall com.android.maps") < su.indexOf("rm -f \"" + src(maps) + "\""));
    }
}
