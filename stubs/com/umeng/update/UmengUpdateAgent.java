package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng update service, which no registry serves: each call writes one log line
 * naming it, nothing more.
 */
public final class UmengUpdateAgent {

    /**
     * Umeng's update checks for a newer version, and none is checked here.
     */
    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "update");
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        Log.i("UmengUpdateAgent", "setUpdateOnlyWifi " + onlyWifi);
    }
}
