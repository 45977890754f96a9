package com.norbelia.uninstallmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ga.doa.vgh.R;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    View row(MainActivity activity, int page, int position) {
        ListView list = page(activity, page).getListView();
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void startFillsThreePagesAndTheStatusBar() throws Exception {
        installPackage("com.example.notes", "Notes", false, 3000);
        installPackage("com.android.phone", "Phone", true, 5000);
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
        assertEquals("0 minutes ago 3.00 kB", text(notes, android.R.id.text1));
        assertEquals("2 apps, 0 frozen", text(activity.getWindow().getDecorView(), R.id.tv_file_info));
        assertEquals("Free 2.0 MB / 4.1 MB", text(activity.getWindow().getDecorView(), R.id.tv_storage_info));

        waitForRows(activity, 1);
        View phone = row(activity, 1, 1);
        assertEquals("Phone 1.0", text(phone, android.R.id.title));
        assertTrue(text(phone, android.R.id.text2).endsWith(".apk"));

        pager.setCurrentItem(2);
        waitForRows(activity, 2);
        View clock = row(activity, 2, 1);
        assertEquals("Clock 3.0", text(clock, android.R.id.title));
        assertEquals("System apps", text(clock, android.R.id.text2));
    }
}
