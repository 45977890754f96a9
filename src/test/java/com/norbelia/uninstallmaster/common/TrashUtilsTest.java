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

    static String sysApk(String name, boolean system) {
        return TrashUtils.getTrashSysApk(new File(name), system).getName();
    }

    @Test
    public void getTrashSysApkMarksAndUnmarks() {
        assertEquals("a.b.system.apk", sysApk("a.b.apk", true));
        assertEquals("a.b.apk", sysApk("a.b.apk", false));
        assertEquals("b.apk", sysApk("b.system.apk", false));
    }

    @Test
    public void isTrashSystemApkNeedsSystemBeforeTheExtension() {
        assertTrue(TrashUtils.isTrashSystemApk(new File("b.system.apk")));
        assertFalse(TrashUtils.isTrashSystemApk(new File("system.x.apk")));
        assertFalse(TrashUtils.isTrashSystemApk(new File("a.apk")));
    }
}
