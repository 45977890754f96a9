package com.umeng.fb;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng feedback service, which no registry serves: each call writes one log line
 * naming it, nothing more.
 */
public final class UMFeedbackService {

    public static void enableNewReplyNotification(Context context, NotificationType type) {
        Log.i("UMFeedbackService", "enableNewReplyNotification " + type);
    }

    /**
     * Umeng's version opens its feedback screen, and none opens here.
     */
    public static void openUmengFeedbackSDK(Context context) {
        Log.i("UMFeedbackService", "openUmengFeedbackSDK");
    }
}
