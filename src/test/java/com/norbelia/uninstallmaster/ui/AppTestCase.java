/*
 * Base for the UI tests under Robolectric. Before each test it mounts external storage, fixes the
 * storage sizes, deletes the su log and empties the recycle bin; after each test it removes the
 * root-deny marker. Helpers install fake packages, build real backup apks with aapt straight into
 * the bin, and start MainActivity with its full launch lifecycle. Other helpers pump the main
 * looper and the application's slow handler until the posted work is done. Because the lists fill
 * asynchronously, tests call start() and then waitForRows or showPage before reading rows.
 */
package com.norbelia.uninstallmaster.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.ga.doa.vgh.R;
import com.norbelia.uninstallmaster.common.TrashUtils;
import com.norbelia.uninstallmaster.common.UMApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Shared steps of the tests: packages in Robolectric's package manager, real apks built with aapt,
 * mounted storage, the app started as the launcher starts it, and waiting for its background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Tests create this file to have su refuse root, as
     * restoreChecksRootBeforeSpaceAndSkipsInstalledSystemApps does; allowRoot deletes it after
     * every test.
     */
    static final File SU_DENY = new File("target/su-deny");
    /**
     * Commands run through su are read back from this log by suRan.
     */
    static final File SU_LOG = new File("target/su.log");

    UMApplication app;
    ActivityController<MainActivity> controller;

    @Before
    public void setUpStorage() {
        app = (UMApplication) RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // registerStats takes total, free and available block counts. With Robolectric's 4096-byte
        // blocks, 1000 total and 500 free blocks give 4,096,000 and 2,048,000 bytes, which
        // MainActivityTest reads as 4.1 MB and 2.0 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
        // Deleted before each test so suRan matches only commands from the current test.
        SU_LOG.delete();
        // the bin's path is fixed once for the whole run
        for (File f : TrashUtils.getTrashFilePath("").listFiles()) {
            // Emptying the bin keeps backups from earlier tests out of the row and file counts.
            f.delete();
        }
    }

    @After
    public void allowRoot() {
        // Doing this in @After rather than in the test means a test that fails after creating
        // SU_DENY still leaves root allowed for the next test.
        SU_DENY.delete();
    }

    /** A package installed in Robolectric's package manager, its apk a real file of the given size. */
    PackageInfo installPackage(String pkg, String label, boolean system, int size) throws Exception {
        // A real file is used so that size reads see the given byte count. Writing size NUL chars
        // with FileWriter gives size bytes, so 3000 shows as 3.00 kB.
        File apk = File.createTempFile(pkg, ".apk");
        apk.deleteOnExit();
        try (FileWriter w = new FileWriter(apk)) {
            w.write(new char[size]);
        }
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = "1.0";
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.sourceDir = apk.getPath();
        pi.applicationInfo.nonLocalizedLabel = label;
        // FLAG_SYSTEM decides the list: Phone, installed as a system package, shows on page 1, and
        // Notes shows on page 0.
        pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(pi);
        return pi;
    }

    /** A real apk of the package, built by aapt, put into the recycle bin under the given name. */
    File backupInBin(String pkg, String label, String fileName) throws Exception {
        // createTempFile reserves a unique name, and the file is then replaced by a directory of
        // that name that holds the manifest.
        File dir = File.createTempFile("apk", "");
        dir.delete();
        dir.mkdirs();
        File manifest = new File(dir, "AndroidManifest.xml");
        // deleteOnExit deletes in reverse order of registration, so the manifest goes before its
        // directory, which must be empty to be deleted.
        dir.deleteOnExit();
        manifest.deleteOnExit();
        try (FileWriter w = new FileWriter(manifest)) {
            // The bin row shows this versionName and label, for example Clock 3.0.
            w.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                    + pkg + "\" android:versionCode=\"3\" android:versionName=\"3.0\">"
                    + "<application android:label=\"" + label + "\"/></manifest>");
        }
        // The output goes straight into the bin under the given name; a name ending in .system.apk
        // is listed as a system backup.
        File apk = TrashUtils.getTrashFilePath(fileName);
        // aapt must be on the PATH and the framework resources apk must exist at that path.
        // inheritIO sends aapt's output to the test console.
        Process p = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // A non-zero exit fails the test at once instead of leaving a missing or broken apk in the
        // bin.
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        return apk;
    }

    MainActivity start() throws Exception {
        // setup() runs create, start, postCreate, resume and visible in that order, as a normal
        // launch does.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // the unlock check runs on the slow handler at every start
        idle();
        return activity;
    }

    /** Runs the main looper and the slow handler until nothing is left to run. */
    void idle() {
        // The slow handler runs first so that anything it posts to the main looper is handled by
        // the second idle in the same call.
        shadowOf(app.getHandler().getSlowHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: AsyncTasks and loaders run on other threads. */
    void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 20 ms, about four seconds. Both loopers are pumped between polls
        // because results from worker threads arrive as main-looper messages.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        // Checked once more after the loop so a condition met in the last round still passes.
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    AppListFragment page(MainActivity activity, int index) {
        // The index follows the activity's pages list: 0 for user apps, 1 for system apps and 2
        // for the recycle bin, matching the titles MainActivityTest checks.
        return (AppListFragment) activity.pages.get(index);
    }

    void waitForRows(MainActivity activity, int index) throws Exception {
        // Both the page's adapter field and the ListView's adapter must be set; until both are
        // set, the rows are not yet bound.
        waitFor(() -> page(activity, index).adapter != null && page(activity, index).getListAdapter() != null);
    }

    /** Swipes to the page and waits for its rows. */
    void showPage(MainActivity activity, int index) throws Exception {
        ((ViewPager) activity.findViewById(R.id.vp_main)).setCurrentItem(index);
        waitForRows(activity, index);
    }

    /** Taps the row at the position, the ad header counted. */
    void tap(MainActivity activity, int index, int position) {
        ListView list = page(activity, index).getListView();
        // A click needs a view, so a fresh row is built from the list's adapter. Position 0 is the
        // header, so the first app is at position 1.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** The options menu as the action bar builds it. */
    MenuBuilder menu(MainActivity activity) {
        MenuBuilder menu = new MenuBuilder(activity);
        // Both create and prepare are called so that items changed in prepare match what the user
        // would see.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    void clickMenu(MainActivity activity, int id) {
        // Feature id 0 is Window.FEATURE_OPTIONS_PANEL, the id options items arrive with; idle
        // lets any resulting dialog or activity start take effect.
        activity.onMenuItemSelected(0, menu(activity).findItem(id));
        idle();
    }

    AlertDialog dialog() {
        // Pumping first lets a dialog posted from a callback appear before the latest dialog is
        // read. The cast fails if that dialog is not an AlertDialog.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static boolean suRan(String line) throws Exception {
        // Returns false while the log does not exist; otherwise a logged line must equal the given
        // text exactly.
        return SU_LOG.exists() && Files.readAllLines(SU_LOG.toPath()).contains(line);
    }
}
