/*
 * Stores and reads values in two private preference files: "APP_DATA" for the generic methods and
 * "com.garvatec.core" for the ByAppId methods. Keys in one file are never seen by the other. Every
 * getter looks the file up again and returns a fixed default when the key is absent: "" for
 * strings, -1 for int and long, and false for booleans unless the caller passes a default. Every
 * setter takes a fresh editor, puts one key and commits it.
 */
package com.garvatec.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

class EMPrefsUtil extends EMAppUtil {

	public static SharedPreferences getSharedPrefs(Context mContext) {
		return mContext.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
	}

	public static Editor getEditor(Context mContext) {
		return getSharedPrefs(mContext).edit();
	}

	/*
	 * Generic key values.
	 */

	public static String getStringValue(Context mContext, String aKey) {
		return getSharedPrefs(mContext).getString(aKey, "");
	}

	public static int getIntValue(Context mContext, String aKey) {
		// A stored -1 and a missing key both return -1, so callers cannot tell them apart.
		return getSharedPrefs(mContext).getInt(aKey, -1);
	}

	public static long getLongValue(Context mContext, String aKey) {
		return getSharedPrefs(mContext).getLong(aKey, -1);
	}

	public static boolean getBoolValue(Context mContext, String aKey) {
		return getSharedPrefs(mContext).getBoolean(aKey, false);
	}

	public static boolean getBoolValue(Context mContext, String aKey,
			boolean aDefaultValue) {
		SharedPreferences pref = getSharedPrefs(mContext);
		return pref.getBoolean(aKey, aDefaultValue);
	}

	public static void setStringValue(Context mContext, String aKey,
			String aValue) {
		Editor edit = getEditor(mContext);
		edit.putString(aKey, aValue);
		// commit() writes synchronously, so the value is persisted before this method returns.
		edit.commit();
	}

	public static void setIntValue(Context mContext, String aKey, int aValue) {
		Editor edit = getEditor(mContext);
		edit.putInt(aKey, aValue);
		edit.commit();
	}

	public static void setLongValue(Context mContext, String aKey, long aValue) {
		Editor edit = getEditor(mContext);
		edit.putLong(aKey, aValue);
		edit.commit();
	}

	public static void setBoolValue(Context mContext, String aKey,
			boolean aValue) {
		Editor edit = getEditor(mContext);
		edit.putBoolean(aKey, aValue);
		edit.commit();
	}

	/**
	 * These methods provide a key/value interface to the shared preferences
	 */

	public static String getKeyValue(Context mContext, String aKey) {
		// Reads from the "APP_DATA" file, the same one used by getStringValue.
		return getStringValue(mContext, aKey);
	}

	public static void setKeyValue(Context mContext, String aKey, String aValue) {
		setStringValue(mContext, aKey, aValue);
	}

	public static String getKeyValue(Context mContext, String aKey,
			String aDefaultValue) {

		String valueToReturn = getKeyValue(mContext, aKey);

		// An absent key reads as "", so both a missing key and a stored empty string fall back:
		// with nothing stored, getKeyValue(ctx, "k", "x") returns "x".
		if (TextUtils.isEmpty(valueToReturn)) {
			valueToReturn = aDefaultValue;
		}

		return valueToReturn;
	}

	public static SharedPreferences getSharedPrefsByAppId(Context mContext) {
		// Using a different file name from "APP_DATA" means the same key can hold different values
		// in the two files.
		return mContext.getSharedPreferences("com.garvatec.core",
				Context.MODE_PRIVATE);
	}

	public static Editor getEditorByAppId(Context mContext) {
		return getSharedPrefsByAppId(mContext).edit();
	}

	/**
	 * Sets value into the app id shared preferences.
	 * 
	 * @param mContext
	 *            , {@link Context}
	 * @param aKey
	 *            , Key used to save value.
	 * @param aValue
	 *            , Value to be saved.
	 */
	public static void setBoolValueByAppId(Context mContext, String aKey,
			boolean aValue) {
		Editor edit = getEditorByAppId(mContext);
		edit.putBoolean(aKey, aValue);
		edit.commit();
	}

	/**
	 * Gets value from the app id shared preferences.
	 * 
	 * @param mContext
	 *            , {@link Context}
	 * @param aKey
	 *            , Key used to retrieve saved value.
	 */
	public static boolean getBoolValueByAppId(Context mContext, String aKey,
			boolean aDefaultValue) {
		SharedPreferences pref = getSharedPrefsByAppId(mContext);
		return pref.getBoolean(aKey, aDefaultValue);
	}

	public static void setStringValueByAppId(Context mContext, String aKey,
			String aValue) {
		Editor edit = getEditorByAppId(mContext);
		edit.putString(aKey, aValue);
		edit.commit();
	}

	public static String getStringValueByAppId(Context mContext, String aKey) {
		return getSharedPrefsByAppId(mContext).getString(aKey, "");
	}
}
