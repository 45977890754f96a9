/*
 * Checks the naming rule for system backups in the recycle bin. getTrashSysApk inserts or removes
 * a .system part just before .apk, and isTrashSystemApk recognises only names ending in
 * .system.apk.
 */
package com.norbelia.uninstallmaster.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TrashUtilsTest {

    @Test
    public void systemBackupsAreMarkedBeforeTheExtension() {
        // Inner dots are kept, so a.b.apk becomes a.b.system.apk. Marking a name that is already
        // marked, or unmarking an unmarked one, leaves it unchanged.
        assertEquals("a.b.system.apk", TrashUtils.getTrashSysApk(new File("a.b.apk"), true).getName());
        assertEquals("b.apk", TrashUtils.getTrashSysApk(new File("b.system.apk"), false).getName());
        assertEquals("b.system.apk", TrashUtils.getTrashSysApk(new File("b.system.apk"), true).getName());
        assertEquals("a.b.apk", TrashUtils.getTrashSysApk(new File("a.b.apk"), false).getName());
        assertTrue(TrashUtils.isTrashSystemApk(new File("b.system.apk")));
        // A leading "system" does not count; only the .system.apk ending marks a system backup.
        assertFalse(TrashUtils.isTrashSystemApk(new File("system.x.apk")));
        assertFalse(TrashUtils.isTrashSystemApk(new File("a.apk")));
    }
}
