/*
 * Reads and writes groups of SharedPreferences values through static methods, picking each value's
 * type from the first letter of its key. getInstance must run first to store the Context the
 * static methods use.
 */
package com.calvora.ztx.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

public class PreferenceHelper {

	public static final String XG_INFO = "xg_info";
	public static final String USER_INFO = "user_info";
	public static final String UI_DISPLAY = "ui_display";

	private static PreferenceHelper preference;
	/**
	 * Static and set once, by the first getInstance call.
	 */
	private static Context mContext;

	private PreferenceHelper(Context c) {
		mContext = c;
	}

	public static PreferenceHelper getInstance(Context c) {
		if (preference == null) {
			preference = new PreferenceHelper(c);
		}
		return preference;
	}

	/**
	 * Letters i, l, s and b select int, long, String and boolean, with defaults 0, 0L, "" and
	 * false; e.g. "iCount" reads an int. Keys starting with any other letter are skipped, an empty
	 * key fails at charAt(0), and results keep key order.
	 */
	public static Map<String, Object> get(String name, String[] keys) {
		SharedPreferences sp = getPreference(name);
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (String key : keys) {
			switch (key.charAt(0)) {
			case 'i':
				map.put(key, sp.getInt(key, 0));
				break;
			case 'l':
				map.put(key, sp.getLong(key, 0L));
				break;
			case 's':
				map.put(key, sp.getString(key, ""));
				break;
			case 'b':
				map.put(key, sp.getBoolean(key, false));
				break;
			}
		}
		return map;
	}

	/**
	 * datum runs parallel to keys and must be at least as long; each value is converted through
	 * toString, so "lTime" with 5 stores long 5, and a boolean is true only for the text "true",
	 * ignoring case.
	 */
	public static void editPreference(String name, String[] keys, Object[] datum) {
		SharedPreferences.Editor editor = getEditor(name);
		for (int i = 0; i < keys.length; i++) {
			switch (keys[i].charAt(0)) {
			case 'i':
				System.out.println(keys[i]+",,"+Integer.valueOf(datum[i].toString()));
				editor.putInt(keys[i], Integer.valueOf(datum[i].toString()));
				break;
			case 'l':
				editor.putLong(keys[i], Long.valueOf(datum[i].toString()));
				break;
			case 's':
				editor.putString(keys[i], datum[i].toString());
				break;
			case 'b':
				editor.putBoolean(keys[i], Boolean.valueOf(datum[i].toString()));
				break;
			}
			
		}
		// commit writes every put together, synchronously, on the calling thread.
		editor.commit();
	}

	private static SharedPreferences getPreference(String name) {
		return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor getEditor(String name) {
		return getPreference(name).edit();
	}

}
