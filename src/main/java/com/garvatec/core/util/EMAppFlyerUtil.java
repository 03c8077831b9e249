/*
 * Starts AppsFlyer tracking for a live activity. The dev key from the appflyer_dev_key string
 * resource is set first, then sendTracking reports.
 */
package com.garvatec.core.util;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.garvatec.core.R;

public class EMAppFlyerUtil {

    public static void appsFlyerOnCreate(Activity aActivity) {
        if (EMMasterUtil.isValidActivity(aActivity)) {
            AppsFlyerLib.setAppsFlyerKey(getAppsFlyerDevKey(aActivity));
            AppsFlyerLib.sendTracking(aActivity);
        }
    }

    public static String getAppsFlyerDevKey(Activity context) {
        return context.getString(R.string.appflyer_dev_key);
    }

}
