/*
 * Typed getters and one setter for the app's boolean preferences, each with false as its default.
 */
package com.norbelia.uninstallmaster.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings in the default SharedPreferences, read at every call. The key_notshow_* keys
 * are the ones the checkbox dialogs save.
 */
public final class AppSettings {

	private Context context;

	public AppSettings(Context context) {
		this.context = context;
	}

	private SharedPreferences getPrefs() {
		// Fetched on every call, so values changed elsewhere, for example by a dialog's checkbox,
		// are always current.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean isUnlockAllow() {
		return getPrefs().getBoolean("key_unlock_allow", false);
	}

	public void setUnlockAllow(boolean allow) {
		// commit writes synchronously before returning; its boolean result is not checked.
		getPrefs().edit().putBoolean("key_unlock_allow", allow).commit();
	}

	public boolean isNotShowSilentRestorePurchase() {
		return getPrefs().getBoolean("key_notshow_silent_restore_purchase", false);
	}

	public boolean isNotShowInvalidUnlockTips() {
		// The stored key is spelled "invalidate", unlike the method name.
		return getPrefs().getBoolean("key_notshow_invalidate_unlock_tips", false);
	}

	public boolean isNotShowSetAppStateTips() {
		return getPrefs().getBoolean("key_notshow_set_appstate_tips", false);
	}
}
