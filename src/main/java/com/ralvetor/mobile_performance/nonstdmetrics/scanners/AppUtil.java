package com.ralvetor.mobile_performance.nonstdmetrics.scanners;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AppUtil {

    /**
     * App type codes, as UI2C gives them: 0 Android, 1 iOS, 2 WP7.
     */
    private static final byte APP_TYPE_ANDROID = 0;

    /**
     * A 64-bit id for the package, made from its name alone, so that a removal, when the package
     * is already gone, reports the same id as its install did.
     */
    public static long generateLongAppInstanceId(String packageName, Context context) {
        return UUID.nameUUIDFromBytes(packageName.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits();
    }

    /**
     * Every package on this device is an Android app.
     */
    public static byte mapNameToIqCode(String packageName) {
        return APP_TYPE_ANDROID;
    }
}
