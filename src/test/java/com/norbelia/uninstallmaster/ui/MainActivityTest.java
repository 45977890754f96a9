/*
 * Drives MainActivity end to end: page titles, row text and status-bar figures, checking rows,
 * search, sort order kept across restarts, storage switching and options-menu actions. Each test
 * installs packages or bin backups, calls start(), waits for the rows and then reads views built
 * fresh by the adapters. Row indexes start at 1 because position 0 is the header while the app is
 * locked.
 */
package com.norbelia.uninstallmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.ga.doa.vgh.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class MainActivityTest extends AppTestCase {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    View row(MainActivity activity, int page, int position) {
        ListView list = page(activity, page).getListView();
        // A fresh view is built each time, so its text reflects the data at call time rather than
        // a recycled row.
        return list.getAdapter().getView(position, null, list);
    }

    static String button(MainActivity activity) {
        // button1 is the main action button, whose label names the page's action and, once rows
        // are checked, their count.
        return ((Button) activity.findViewById(android.R.id.button1)).getText().toString();
    }

    String titles(MainActivity activity, int page) {
        StringBuilder sb = new StringBuilder();
        // The loop starts at 1 to skip the header, and each title is followed by ';', so two apps
        // read as "Maps 1.0;Notes 1.0;".
        for (int i = 1; i < page(activity, page).getListView().getCount(); i++) {
            sb.append(text(row(activity, page, i), android.R.id.title)).append(';');
        }
        return sb.toString();
    }

    void sortBy(MainActivity activity, int column) {
        // button2 opens the sort dialog. Checking that item 1 reads Size confirms the column
        // indexes the tests pass.
        activity.findViewById(android.R.id.button2).performClick();
        AlertDialog sort = dialog();
        assertEquals("Size", shadowOf(sort).getItems()[1].toString());
        // The click goes through SortListener to the current page's sort.
        shadowOf(sort).clickOnItem(column);
        idle();
    }

    @Test
    public void startFillsThreePagesAndTheStatusBar() throws Exception {
        installPackage("com.example.notes", "Notes", false, 3000);
        installPackage("com.android.phone", "Phone", true, 5000);
        // The .system.apk name makes the bin row report this backup as a system app.
        backupInBin("com.android.clock", "Clock", "clock.system.apk");
        MainActivity activity = start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main);
        assertEquals("User apps", pager.getAdapter().getPageTitle(0));
        assertEquals("System apps", pager.getAdapter().getPageTitle(1));
        assertEquals("Recycle bin", pager.getAdapter().getPageTitle(2));

        waitForRows(activity, 0);
        // locked: the ad header sits on top, then this app and Notes sorted by name
        assertEquals(1, page(activity, 0).getListView().getHeaderViewsCount());
        View notes = row(activity, 0, 1);
        assertEquals("Notes 1.0", text(notes, android.R.id.title));
        // The apk was just written, so the row shows 0 minutes ago, followed by 3000 bytes as 3.00
        // kB.
        assertEquals("0 minutes ago 3.00 kB", text(notes, android.R.id.text1));
        // The count is two because the app under test is itself listed as a user app.
        assertEquals("2 apps, 0 frozen", text(activity.getWindow().getDecorView(), R.id.tv_file_info));
        // 500 of 1000 blocks of 4096 bytes: 2,048,000 free of 4,096,000.
        assertEquals("Free 2.0 MB / 4.1 MB", text(activity.getWindow().getDecorView(), R.id.tv_storage_info));

        waitForRows(activity, 1);
        View phone = row(activity, 1, 1);
        assertEquals("Phone 1.0", text(phone, android.R.id.title));
        // A system row's second line is the apk path, here the temp file ending in .apk.
        assertTrue(text(phone, android.R.id.text2).endsWith(".apk"));

        // Reached by swiping, so the bin also becomes the current page.
        showPage(activity, 2);
        View clock = row(activity, 2, 1);
        assertEquals("Clock 3.0", text(clock, android.R.id.title));
        // For a bin backup, the second line names the kind of app instead of a path.
        assertEquals("System apps", text(clock, android.R.id.text2));
    }

    @Test
    public void theBinRestoresAndShowsExternalStorage() throws Exception {
        // External storage gets 250 free blocks, 1,024,000 bytes, so the bin page shows 1.0 MB
        // while the app pages keep the data directory's 2.0 MB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 250, 250);
        MainActivity activity = start();
        View decor = activity.getWindow().getDecorView();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main);
        waitForRows(activity, 0);
        showPage(activity, 2);
        assertEquals("Restore", button(activity));
        ImageButton icon = (ImageButton) activity.findViewById(android.R.id.button3);
        // The third button switches to the restore icon on the bin page.
        assertEquals(R.drawable.ic_restore, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Bin pages count files instead of apps.
        assertTrue(text(decor, R.id.tv_file_info).endsWith(" files"));
        assertEquals("Free 1.0 MB / 4.1 MB", text(decor, R.id.tv_storage_info));

        pager.setCurrentItem(0);
        // Switching pages updates the button and the storage line at once, with no wait needed.
        assertEquals("Uninstall", button(activity));
        assertEquals("Free 2.0 MB / 4.1 MB", text(decor, R.id.tv_storage_info));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 0, 0, 0);
        pager.setCurrentItem(2);
        idle();
        // With the card removed and zero stats, opening the bin only shows this toast.
        assertEquals("The SD card is not ready", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingRowsChecksThemAndCountsThem() throws Exception {
        installPackage("com.example.notes", "Notes", false, 3000);
        MainActivity activity = start();
        waitForRows(activity, 0);
        // Rows 1 and 2 are Notes and the app itself; the button counts the checked rows.
        tap(activity, 0, 1);
        tap(activity, 0, 2);
        assertTrue(((CheckBox) row(activity, 0, 1).findViewById(android.R.id.checkbox)).isChecked());
        assertEquals("Uninstall(2)", button(activity));
        // A second tap unchecks the row, so taps toggle.
        tap(activity, 0, 1);
        assertFalse(((CheckBox) row(activity, 0, 1).findViewById(android.R.id.checkbox)).isChecked());
        assertEquals("Uninstall(1)", button(activity));
    }

    @Test
    public void searchFiltersByNameUntilCollapsed() throws Exception {
        installPackage("com.example.notes", "Notes", false, 3000);
        installPackage("com.example.maps", "Maps", false, 3000);
        MainActivity activity = start();
        waitForRows(activity, 0);
        MenuItem search = menu(activity).findItem(R.id.mnu_search);
        // Expanded first so that the later collapse reaches SearchExpandListener.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("nOT", false);
        // The mixed-case query still finds only Notes. Filtering is not immediate, hence the wait.
        waitFor(() -> titles(activity, 0).equals("Notes 1.0;"));
        search.collapseActionView();
        // After the collapse all rows are back: the header, Maps, Notes and the app itself make 4.
        waitFor(() -> page(activity, 0).getListView().getCount() == 4);
    }

    @Test
    public void sortPicksFlipAndAreKeptPerPage() throws Exception {
        installPackage("com.example.notes", "Notes", false, 1000);
        // Sizes of 1000 and 9000 bytes make the order by size differ from the order by name.
        installPackage("com.example.maps", "Maps", false, 9000);
        installPackage("com.android.alarm", "Alarm", true, 1000);
        installPackage("com.android.phone", "Phone", true, 9000);
        MainActivity activity = start();
        waitForRows(activity, 0);
        sortBy(activity, 0);
        // The default is name order ascending, so picking column 0 again gives descending, U
        // before N before M.
        assertEquals("Uninstaller 1.0;Notes 1.0;Maps 1.0;", titles(activity, 0));
        sortBy(activity, 0);
        assertEquals("Maps 1.0;Notes 1.0;Uninstaller 1.0;", titles(activity, 0));
        sortBy(activity, 1);
        // A new activity shows the sort choice is stored beyond the first instance.
        MainActivity again = start();
        waitForRows(again, 0);
        waitForRows(again, 1);
        // Page 0 keeps the size order, Maps at 9000 bytes before Notes at 1000, while the
        // never-sorted system page stays in name order.
        assertEquals("Uninstaller 1.0;Maps 1.0;Notes 1.0;", titles(again, 0));
        assertEquals("Alarm 1.0;Phone 1.0;", titles(again, 1));
    }

    @Test
    public void optionsMenuRatesSharesAndShowsAbout() throws Exception {
        MainActivity activity = start();
        clickMenu(activity, R.id.mnu_feedback);
        // Feedback starts no activity here.
        assertNull(shadowOf(app).getNextStartedActivity());
        clickMenu(activity, R.id.mnu_fivestar);
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the market details of the app's own package.
        assertEquals("market://details?id=com.ga.doa.vgh", rate.getDataString());
        clickMenu(activity, R.id.mnu_share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Share sends the app's own apk, from getPackageCodePath, through a chooser.
        assertEquals(Uri.fromFile(new File(activity.getPackageCodePath())), send.getParcelableExtra(Intent.EXTRA_STREAM));
        clickMenu(activity, R.id.mnu_about);
        // The about dialog's view is a plain TextView with the app name and version.
        assertEquals("Uninstaller version 1.0", ((TextView) shadowOf(dialog()).getView()).getText().toString());
    }
}
