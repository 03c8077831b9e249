/*
 * Answers questions about the device and its installed packages, derives a country's currency
 * symbol, and looks up localised strings by key. The string lookups return null so callers can
 * fall back when the language does not apply.
 */
package com.garvatec.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.activity.EMCoreActivity;

import java.io.File;
import java.util.Currency;
import java.util.Locale;

/**
 * Device, package and localisation helpers. Top of the util chain below EMMasterUtil.
 */
class EMAppUtil extends EMAnalyticsUtil {

	public static boolean isInternetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated like having no active network, so the method
		// returns false.
		NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean doesPackageExist(Context context, String packageName) {
		try {
			// Flags of 0 ask only whether the package is known; NameNotFoundException is the only
			// not-installed signal.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isInviteAppInstalled(Context context) {
		return doesPackageExist(context, EMCoreConstant.PACKAGE_NAME_INVITE_FEATURE);
	}

	/**
	 * Own versionCode as a string. Never null, because it goes straight into the request payload.
	 */
	public static String getAppVersionCode(Context context) {
		try {
			return Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			// "0" keeps the payload field filled when the app's own package cannot be looked up.
			return "0";
		}
	}

	public static int getNumApps(Context context) {
		// Counts every installed application the package manager reports, system apps included.
		return context.getPackageManager().getInstalledApplications(0).size();
	}

	public static boolean isDeviceRooted() {
		// Either "test-keys" in the build tags or any one of the listed su paths existing is
		// enough; the first hit returns true.
		if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
			return true;
		}
		String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Symbol of the country's currency as written in that country (e.g. "$" for US), or "" when
	 * the country code is null or unknown.
	 */
	public static String getCurrencySymbolByCountry(String countryCode) {
		if (TextUtils.isEmpty(countryCode)) {
			return "";
		}
		try {
			Locale countryLocale = new Locale("", countryCode);
			// An unsupported country code makes getInstance throw IllegalArgumentException, which
			// is caught below; a country without a currency gives null.
			Currency currency = Currency.getInstance(countryLocale);
			if (currency == null) {
				return "";
			}
			// Picks the first available locale of that country so the symbol is written the local
			// way: for "US" that is the en_US locale and "$". With no such locale, the default
			// locale's symbol is used.
			for (Locale locale : Locale.getAvailableLocales()) {
				if (countryCode.equalsIgnoreCase(locale.getCountry())) {
					return currency.getSymbol(locale);
				}
			}
			return currency.getSymbol();
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/*
	 * Localised texts. Each returns the string resource named by the sanitised key when its
	 * language applies and the resource exists, otherwise null so the caller falls back.
	 */

	public static String getGermanString(EMCoreActivity activity, String key) {
		return isCountry(activity, EMCoreConstant.COUNTRY_CODE_GERMANY) ? getStringByName(activity, key) : null;
	}

	public static String getBurmeseString(EMCoreActivity activity, String key) {
		// Unlike the other lookups, this one checks the default locale's ISO 639-2 language, not
		// the user device's country.
		return EMCoreConstant.LANGUAGE_CODE_BURMESE.equals(Locale.getDefault().getISO3Language()) ? getStringByName(activity, key) : null;
	}

	public static String getJapaneseString(EMCoreActivity activity, String key) {
		return isCountry(activity, EMCoreConstant.COUNTRY_CODE_JAPAN) ? getStringByName(activity, key) : null;
	}

	private static boolean isCountry(EMCoreActivity activity, String countryCode) {
		// A null activity or user device counts as no match, so the caller gets null.
		return activity != null && activity.getUserDevice() != null
				&& countryCode.equalsIgnoreCase(activity.getUserDevice().getCountryCode());
	}

	private static String getStringByName(Context context, String key) {
		if (context == null || TextUtils.isEmpty(key)) {
			return null;
		}
		// Server texts may contain spaces or punctuation, which resource names cannot.
		String name = key.trim().replaceAll("[^A-Za-z0-9_]", "_");
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		// getIdentifier returns 0 when no string of that name exists.
		return (id == 0) ? null : context.getString(id);
	}
}
