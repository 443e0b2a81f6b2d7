/*
 * Reads and writes int values by key in one private preferences file; getValue returns defValue
 * for a key never written.
 */
package com.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Int settings kept in the preferences file "Database".
 */
public class SharedPrefsUtil {
	public static final String DATABASE = "Database";

	public static int getValue(Context context, String key, int defValue) {
		return context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static void putValue(Context context, String key, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(DATABASE, Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		// commit returns only after the value is written to storage.
		editor.commit();
	}
}
