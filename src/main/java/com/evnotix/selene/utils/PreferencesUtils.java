/*
 * Reads and writes typed values in one private preferences file. Each save commits synchronously,
 * and a missing key reads as false, null or 0.
 */
package com.evnotix.selene.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file.
 */
public class PreferencesUtils {
	private static final String NAME = "qwb";

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanValues(Context context, String key) {
		// All keys share one namespace across types, so reading a key with the wrong getter throws
		// ClassCastException.
		return get(context).getBoolean(key, false);
	}

	/**
	 * commit() writes to disk before returning, on the calling thread.
	 */
	public static void saveBooleanValues(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static String getStringValues(Context context, String key) {
		return get(context).getString(key, null);
	}

	public static void saveString(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static long getLongValues(Context context, String key) {
		return get(context).getLong(key, 0);
	}

	public static void saveLongValues(Context context, String key, long value) {
		get(context).edit().putLong(key, value).commit();
	}

	/** Doubles are kept as their long bits; 0 when absent. */
	public static double getDoubleValues(Context context, String key) {
		// A double is stored as its 64-bit pattern in a long, so the value round-trips exactly.
		// The bits of 0.0 are 0, the same default as a plain long.
		return Double.longBitsToDouble(get(context).getLong(key, Double.doubleToLongBits(0)));
	}

	public static void saveDoubleValues(Context context, String key, double value) {
		get(context).edit().putLong(key, Double.doubleToLongBits(value)).commit();
	}
}
