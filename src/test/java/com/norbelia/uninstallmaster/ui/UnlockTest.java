/*
 * Shows that the unlock flag follows the unlocker package's signature. start clears a flag set
 * beforehand while the unlocker is missing, and a signature matching this app's unlocks the UI. A
 * changed signature relocks on the next start and offers to remove the unlocker and buy it again.
 */
package com.norbelia.uninstallmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;

import com.ga.doa.vgh.R;

import org.junit.Test;

import java.util.Set;
import java.util.TreeSet;

public class UnlockTest extends AppTestCase {

    static final String UNLOCKER = "com.xiezaiapp.masteruninstaller";

    /**
     * Edits the package manager's own record, so the app's next signature check reads the new
     * value.
     */
    void sign(String pkg, String sig) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new Signature[] {new Signature(sig)};
    }

    @Test
    public void everyStartChecksTheUnlocker() throws Exception {
        app.setUnlockAllow(true);
        MainActivity activity = start();
        assertFalse(app.isUnlockAllow());
        activity.iconButton.performClick();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + UNLOCKER, shadowOf(app).getNextStartedActivity().getDataString());

        installPackage(UNLOCKER, "Unlocker", false, 100);
        sign(UNLOCKER, "0a");
        sign(app.getPackageName(), "0a");
        // A click on the icon checks again without a restart. Afterwards the header row is gone
        // and the unlock menu reads More apps.
        activity.iconButton.performClick();
        idle();
        assertEquals(R.drawable.ic_myapps_light, shadowOf(activity.iconButton.getDrawable()).getCreatedFromResId());
        assertEquals(0, page(activity, 0).getListView().getHeaderViewsCount());
        assertEquals("More apps", menu(activity).findItem(R.id.mnu_unlock).getTitle());
        clickMenu(activity, R.id.mnu_unlock);
        assertEquals("market://search?q=pub:NorbeLia Studio", shadowOf(app).getNextStartedActivity().getDataString());

        sign(UNLOCKER, "0b");
        start();
        assertFalse(app.isUnlockAllow());
        AlertDialog tips = dialog();
        assertEquals("Uninstall and buy", tips.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        tips.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // in either order
        Set<String> started = new TreeSet<>();
        // Each poll pops one intent, and a duplicate makes add return false, so polling continues.
        // The TreeSet sorts the two entries, so DELETE prints before VIEW whatever order they
        // started in.
        waitFor(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            return (intent == null || started.add(intent.getAction() + " " + intent.getData())) && started.size() == 2;
        });
        assertEquals("[" + Intent.ACTION_DELETE + " package:" + UNLOCKER + ", " + Intent.ACTION_VIEW
                + " market://details?id=" + UNLOCKER + "]", started.toString());
    }
}
