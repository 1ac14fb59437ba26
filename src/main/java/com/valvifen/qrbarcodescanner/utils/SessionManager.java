/*
 * Reads and writes boolean settings in a private SharedPreferences file named after the app_name
 * string resource. Keys missing from the file read as true through GetKEY, while the "never" flag
 * defaults to false. Every write uses commit, which saves synchronously before returning.
 */
package com.valvifen.qrbarcodescanner.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.valvifen.qrbarcodescanner.R;

public class SessionManager {
	public static final String KEY_AUTOFOCUS = "isautofocus";
	public static final String KEY_BEEP = "isbeep";
	public static final String KEY_COPYTOCLIPBOARD = "isCopyclipboard";
	public SharedPreferences pref;
	SharedPreferences.Editor editor;

	Context _context;
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	@SuppressLint("CommitPrefEdits")
	public SessionManager(Context context) {
		_context = context;
		String title = _context.getResources().getString(R.string.app_name);
		pref = _context.getSharedPreferences(title, PRIVATE_MODE);
		this.editor = pref.edit();
	}

	/**
	 * Returns true both when the key is absent and when it is stored as true, so a setting counts
	 * as on until it is saved as false.
	 */
	public boolean GetKEY(String key) {
		if (pref.contains(key)) {
			return pref.getBoolean(key, true);
		} else
			return true;

	}

	public void UpdateKey(String key, boolean value) {
		// Takes a fresh editor instead of the field created in the constructor.
		pref.edit().putBoolean(key, value).commit(); // set value
	}

	public Boolean getNeverStatus() {
		return pref.getBoolean("never", false);
	}

	/**
	 * Reopens the preferences through the passed context and replaces the stored context,
	 * preferences and editor before writing, so later calls on this instance use them.
	 */
	public void setNeverStatus(Boolean value, Context context) {
		_context = context;
		String title = _context.getResources().getString(R.string.app_name);
		pref = _context.getSharedPreferences(title, PRIVATE_MODE);
		this.editor = pref.edit();

		this.editor.putBoolean("never", value).commit();
	}
}
