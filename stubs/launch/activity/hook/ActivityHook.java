package launch.activity.hook;

import android.app.Activity;

/**
 * Stand-in for the packer runtime the app shipped in: attaching does nothing.
 */
public final class ActivityHook {

    public static void attach(Activity activity) {
    }
}
