package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics service, which no registry serves: each call writes one log
 * line naming it, nothing more.
 */
public final class MobclickAgent {

    /**
     * Umeng's onError turns on crash reporting, and nothing is reported here.
     */
    public static void onError(Context context) {
        Log.i("MobclickAgent", "onError");
    }

    public static void updateOnlineConfig(Context context) {
        Log.i("MobclickAgent", "updateOnlineConfig");
    }
}
