/*
 * Once-only install, registration and conversion reporting to Tapjoy, Facebook app events and the
 * backend. Each report method checks a boolean flag and does its work inside a try block. The flag
 * is set only after the last step in that block succeeds. A swallowed exception therefore leaves
 * the flag false, and the report runs again on the next call. Flags are read either straight from
 * APP_DATA or through EMMasterUtil getBoolValue and setBoolValue.
 */
package com.garvatec.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garvatec.core.R;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.facebook.AppEventsLogger;
import com.tapjoy.TapjoyConnect;

public class EMAnalyticsUtil extends EMAppFlyerUtil {

    //***************************
    //         Tapjoy
    //***************************

    // Report install to Tapjoy once
    public static void reportInstallTapjoy(Context context) {
        SharedPreferences appData = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
        // A flag that was never written defaults to false, so a fresh install reports on its first
        // call.
        if (!appData.getBoolean("INSTALL_REPORTED", false)) {
            try {
                String tapjoyAppId = context.getString(R.string.tapjoy_app_id);
                String tapjoySecret = context.getString(R.string.tapjoy_secret);
                TapjoyConnect.requestTapjoyConnect(context, tapjoyAppId, tapjoySecret);
                SharedPreferences.Editor editor = appData.edit();
                editor.putBoolean("INSTALL_REPORTED", true);
                // commit writes synchronously, and the flag is only committed after
                // requestTapjoyConnect returns without throwing.
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Uses its own MEDIACELL_INSTALL_REPORTED flag, separate from INSTALL_REPORTED. It connects
     * with caller-supplied credentials and completes the caller's engagement id.
     */
    public static void reportTapjoyAppId(Context context, String aTapjoyAppId, String aTapjoySecret, String aTapjoyEngagementId) {
        SharedPreferences appData = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
        if (!appData.getBoolean("MEDIACELL_INSTALL_REPORTED", false)) {
            try {
                TapjoyConnect.requestTapjoyConnect(context, aTapjoyAppId, aTapjoySecret);
                // The instance is fetched after requestTapjoyConnect has been called with these
                // credentials, and is then used to complete the action.
                TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
                tapjoy.actionComplete(aTapjoyEngagementId);
                SharedPreferences.Editor editor = appData.edit();
                editor.putBoolean("MEDIACELL_INSTALL_REPORTED", true);
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates a new logger on each call and has no flag, so every call logs one event.
     */
    public static void logEventToFB(Context context, String eventName) {
        AppEventsLogger fbLogger = AppEventsLogger.newLogger(context);
        fbLogger.logEvent(eventName);
    }

    public static void reportRegistrationSurvey(Context context, EMCoreUserDevice userDevice) {
        boolean registrationReported = EMMasterUtil.getBoolValue(context,
                "REGISTRATION_REPORTED");
        if (!registrationReported) {
            // Log that the agent is running
            EMRestMethods.logAgentRunning(userDevice);

            // The logAgentRunning call above sits outside this try. It repeats on every call until
            // the flag is set, and any exception it throws reaches the caller.
            try {
                // FB Logger for survey submit registration
                logEventToFB(context, "register");

                // Send advertising id
                if (userDevice != null) {
                	// The advertising id is sent only for a non-null device, but the flag is still
                	// set without it.
                	EMRestMethods.setAdvertisingId(userDevice);       
                }
         
                EMMasterUtil.setBoolValue(context,
                        "REGISTRATION_REPORTED", true);
            } catch (Exception e) {
            }
        }
    }
    
    // Report survey conversion to FB and Tapjoy
    public static void reportConversionSurvey(Context context) {
        boolean conversionReported = EMMasterUtil.getBoolValue(context,
                "CONVERSION_REPORTED");
        if (!conversionReported) {

            try {
                // FB Survey Conversion
                logEventToFB(context, "submit");

                // Tapjoy
                String tapjoyAppId = context.getString(R.string.tapjoy_app_id);
                String tapjoySecret = context.getString(R.string.tapjoy_secret);
                TapjoyConnect.requestTapjoyConnect(context, tapjoyAppId,
                        tapjoySecret);
                TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();

                // The two survey engagements are completed in order. If either throw happens
                // before the end, the flag stays false and both are attempted again on the next
                // call.
                String tjEngagement1 = context
                        .getString(R.string.tapjoy_engagement_id_survey_1);
                String tjEngagement2 = context
                        .getString(R.string.tapjoy_engagement_id_survey_2);
                tapjoy.actionComplete(tjEngagement1);
                tapjoy.actionComplete(tjEngagement2);

                EMMasterUtil.setBoolValue(context,
                        "CONVERSION_REPORTED", true);
            } catch (Exception e) {
            }
        }
    }

    // Report registration to Tapjoy
    public static void reportRegistrationTapjoy(Activity context, EMCoreUserDevice userDevice) {
        // REGISTRATION_REPORTED is the same key that reportRegistrationSurvey and
        // reportRegistrationMeter check.
        boolean isRegReported = EMMasterUtil.getBoolValue(context,
                "REGISTRATION_REPORTED");
        if (!isRegReported) {
            try {
                String tapjoyAppId = context.getString(R.string.tapjoy_app_id);
                String tapjoySecret = context.getString(R.string.tapjoy_secret);
                TapjoyConnect.requestTapjoyConnect(context, tapjoyAppId, tapjoySecret);
                TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();

                String countryCode = userDevice.getCountryCode();
                EMAnalyticsUtil.reportTapjoy(context,
                        tapjoy, countryCode);
                EMMasterUtil.setBoolValue(context,
                        "REGISTRATION_REPORTED", true);
            } catch (Exception e) { }
        }
    }

    // Report registration to Tapjoy and FB
    public static void reportRegistrationMeter(Activity context, EMCoreUserDevice userDevice) {
        reportRegistrationMeter(context, userDevice, null);
    }

    // Report registration to Tapjoy and FB
    public static void reportRegistrationMeter(Activity context,
                                               EMCoreUserDevice userDevice,
                                               DialogInterface.OnClickListener aListener) {
        SharedPreferences appData = context.getSharedPreferences(
                "APP_DATA", Context.MODE_PRIVATE);
        // The congratulation message is shown before the try, so it appears again on every call
        // until the flag is finally committed.
        if (!appData.getBoolean("REGISTRATION_REPORTED", false)) {
            String msg = context.getResources().getString(R.string.congrats_accepted_to_panel);
            if (aListener != null) {
                // With a listener, the dialog offers OK and Cancel and the listener fires on OK;
                // without one, a single OK button just closes it.
                EMMasterUtil.showMessage(context, msg, aListener);
            }
            else {
                EMMasterUtil.showMessage(context, msg);
            }

            try {
                // Tapjoy Registration ----------------------------------------------------------
                String tapjoyAppId = context.getString(R.string.tapjoy_app_id);
                String tapjoySecret = context.getString(R.string.tapjoy_secret);
                TapjoyConnect.requestTapjoyConnect(context, tapjoyAppId,
                        tapjoySecret);

                TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
                
                String countryCode = userDevice.getCountryCode();
                // Completes the tapjoy_engagement action on the instance just connected, then logs
                // the Facebook register event.
                reportTapjoy(context, tapjoy, countryCode);
                // --------------------------------------------------------------------------------

                // FB Registration ----------------------------------------------------------
                logEventToFB(context, "register");
                // --------------------------------------------------------------------------------
                
                // Send advertising id
                EMRestMethods.setAdvertisingId(userDevice);
                
                SharedPreferences.Editor editor = appData.edit();
                editor.putBoolean("REGISTRATION_REPORTED", true);
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    public static void reportStartVpnTapjoy(Context context, TapjoyConnect aTapjoy, String countryCode) {
        // Has no flag, so each call with non-null arguments completes the action again.
        if (context != null && aTapjoy != null) {
            aTapjoy.actionComplete(context.getString(R.string.tapjoy_app_id));
        }
    }

    public static void reportTapjoy(Context context, TapjoyConnect aTapjoy, String countryCode) {
        // An empty tapjoy_engagement string resource turns this into a no-op, as do a null context
        // or a null instance.
        if (context != null && aTapjoy != null && !TextUtils.isEmpty(context.getString(R.string.tapjoy_engagement))) {
            aTapjoy.actionComplete(context.getString(R.string.tapjoy_engagement));
        }
    }


}
