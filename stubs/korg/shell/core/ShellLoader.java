package korg.shell.core;

import android.content.Context;

/**
 * Stand-in for the packer runtime the app shipped in: attaching does nothing.
 */
public final class ShellLoader {

    public static void attach(Context context) {
    }
}
