/*
 * Turns the REST service's result codes and JSON replies into screen changes for an
 * EMCoreActivity. A caller first passes the result code to isRestResultSuccess, which shows a
 * processing or failure screen and returns true only for other codes. It then parses the reply
 * with getResultDataObject, which returns the parsed EMResultData or throws after showing an
 * error. A reply whose result field is 0 is routed through handleResultError, which picks a view
 * and message from the method name and the server's message code. Every screen change is skipped
 * when EMMasterUtil.isValidActivity rejects the activity, except the custom error hook that
 * getResultDataObject calls.
 */
package com.garvatec.core.rest;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.garvatec.constants.EMConstantMethods;
import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.activity.EMCoreFbActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.exception.EMHandledException;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTSyncData;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMRewardDescView;
import com.garvatec.core.view.EMView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class EMRestResultHelper {

    private static final String TAG = "EMRestResultHelper";

    // Is response a success or failure?
    public static boolean isRestResultSuccess(EMCoreActivity activity, int resultCode, String method) {
        // Any code other than STATUS_RUNNING or STATUS_FAIL counts as success. A running result
        // shows the processing view and still returns false, so the caller waits for a later
        // result before reading any data.
        boolean result = false;
        if (resultCode == EMCoreConstant.STATUS_RUNNING)
            showRunningMessage(activity, method);
        else if (resultCode == EMCoreConstant.STATUS_FAIL)
            showFailMessage(activity, method);
        else
            result = true;
        return result;
    }

    // Process /sync response data
    public static void processSyncData(EMCoreActivity activity, String method, String resultDataJson) throws EMException {
        // The anonymous TypeToken subclass keeps the generic argument EMTSyncData at runtime so
        // Gson can fill the data field with the right type.
        Type type = new TypeToken<EMResultData<EMTSyncData>>() {
        }.getType();
        // This either returns a non-null result with a non-zero result field or throws, so
        // resultSyncData itself is never null below.
        EMResultData<EMTSyncData> resultSyncData = getResultDataObject(activity, type, method, resultDataJson);
        // A null data field fails at the debug log when DEBUG is on. Any NullPointerException
        // raised here, including one from the device's own sync processing, is rethrown as an
        // EMException.
        try {
            if (EMCoreConstant.DEBUG) Log.v(method, "resultSyncData: " + resultSyncData.data.toString());
            activity.getUserDevice().processSyncData(resultSyncData.data);
        } catch (NullPointerException e) {
            throw new EMException("Null in processSyncData");
        }
    }

    /**
     * Parses the reply with the caller's Type and enforces three outcomes. A parse failure shows
     * the generic error and throws EMException, and a JSON null or empty body also throws
     * EMException. A result field of 0 is handed to the activity and to handleResultError, then
     * throws EMHandledException, so the caller's normal path runs only on a usable reply.
     */
    public static <T> EMResultData<T> getResultDataObject(EMCoreActivity activity, Type type, String method, String resultDataJson) throws EMException {
        EMResultData<T> resultData;
        try {
            // JsonSyntaxException extends JsonParseException in Gson, so it must be caught first
            // for its own message to be used.
            resultData = new Gson().fromJson(resultDataJson, type);
        } catch (JsonSyntaxException e) {
            handleGsonError(activity, method);
            throw new EMException("Result JsonSyntax Gson Failed");
        } catch (JsonParseException e) {
            handleGsonError(activity, method);
            throw new EMException("Result JsonParse Gson Failed");
        }

        if (resultData == null) {
            throw new EMException("Result Failed resultData = null");
        } else if (resultData.result == 0) {
            // The activity's custom hook runs before the shared handling, whether or not the
            // activity is still valid.
            activity.processRestResultErrorsCustom(method, resultData.message);
            handleResultError(activity, method, resultData.message, resultDataJson);
            throw new EMHandledException("resultData.result == 0");
        } else {
            return resultData;
        }
    }

    // Call this when json converted back as typeVariable class and no need for error handling or exception
    public static <T> EMResultData<T> getResultDataObject(Type type, String resultDataJson) {
        // A quiet variant with no screen changes and no checked exceptions. It returns null on
        // malformed JSON, on a JSON null body, or on a result field of 0, so the caller must
        // null-check. Only JsonSyntaxException is caught; any other JsonParseException still
        // propagates.
        EMResultData<T> resultData = null;

        try {
            resultData = new Gson().fromJson(resultDataJson, type);
        } catch (JsonSyntaxException e) {
        }

        if (resultData != null && resultData.result == 0)
            resultData = null;
        return resultData;
    }

    /**
     * The lint suppression covers the formatted getString call in the register branch. The outer
     * if-chain is chosen by method name and the inner one by the server's message code. Any method
     * or message code not listed falls through to a generic message. Nothing is shown when the
     * activity is invalid.
     */
    @SuppressLint("StringFormatInvalid")
    private static void handleResultError(EMCoreActivity activity, String method, String message, String resultDataJson) throws EMException {
        if (EMCoreConstant.DEBUG) Log.v(method, "handleResultError");

        if (EMMasterUtil.isValidActivity(activity)) {
            String genericErrorMsg = activity.getResources().getString(R.string.we_have_encountered_an_error);
            if (method.equals("get_form")) {
                // Clears the stored Facebook user ID and reopens the Facebook login. If the reward
                // description view is on top, it passes that reward's ID so the login can return
                // to it. Activities that are not EMCoreFbActivity get no feedback for this code.
                if (message.equals("FORM_FACEBOOK_REQUIRED")) {
                    if (activity instanceof EMCoreFbActivity) {
                        activity.getUserDevice().setFacebookUserId(null);
                        String rewardId = null;
                        EMView view = activity.getViewStack().getCurrentView();
                        if (view instanceof EMRewardDescView)
                            rewardId = ((EMRewardDescView) view).getRewardId();
                        ((EMCoreFbActivity) activity).showFacebookLoginView(rewardId);

                    }
                } else if (message.equals("FORM_REQUIRES_18_AND_OVER")) {
                    activity.showRootView();
                    EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.age_requirement_not_met));
                } else if (message.equals("INELIGIBLE_FOR_REWARD")) {
                    activity.showRootView();
                    EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.did_you_already_complete_reward));
                } else {
                    activity.showRootView();
                    EMMasterUtil.showMessage(activity, genericErrorMsg);
                }
            } else if (method.equals("submit")) {
                // This error reply carries a form in its data field. It is parsed again as EMTForm
                // so the form view can be redisplayed with the server's data. This second parse
                // has no error handling of its own.
                if (message.equals("FORM_SUBMIT_ERROR")) {
                    Type type = new TypeToken<EMResultData<EMTForm>>() {
                    }.getType();
                    EMResultData<EMTForm> formResultData = new Gson().fromJson(resultDataJson, type);
                    activity.showFormView(formResultData.data);
                } else if (message.equals("FORM_AGE_MISMATCH")) {
                    activity.showRootView();
                    EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.form_age_mismatch));
                } else if (message.equals("FORM_INVALID_DATE")) {
                    activity.showRootView();
                    EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.form_invalid_date));
                } else if (message.equals("FORM_INVALID_AGE")) {
                    activity.showRootView();
                    EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.form_invalid_date));
                } else if (message.equals("FORM_INVALID_FORMAT")) {
                    activity.showRootView();
                    EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.form_invalid_format));
                } else if (message.equals("FORM_INVALID_VALUE")) {
                    activity.showRootView();
                    EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.form_invalid_value));
                } else if (message.equals("INELIGIBLE_FOR_REWARD")) {
                    activity.showRootView();
                    EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.did_you_already_complete_reward));
                } else if (message.equals("FORM_SUBMIT_ZIPCODE_ERROR")) {
                    activity.showRootView();
                    EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.zipcode_invalid));
                } else {
                    activity.showRootView();
                    EMMasterUtil.showMessage(activity, genericErrorMsg);
                }
            } else if (method.equals("redeem")) {
                if (message.equals("INVALID_PHONE_NUMBER")) {
                    // The message code is passed on only for an invalid phone number; insufficient
                    // balance and meter failure use the overload without it.
                    activity.showRedeemStatusView(false, "INVALID_PHONE_NUMBER");
                } else if (message.equals("INSUFFICIENT_BALANCE") || message.equals("METER_REDEEM_FAILED")) {
                    activity.showRedeemStatusView(false);
                } else {
                    activity.showRootView();
                    EMMasterUtil.showMessage(activity, genericErrorMsg);
                }
            } else if (method.equals("register")) {
                // This starts as the generic text and is replaced by each recognised code, so the
                // final else shows the generic message.
                String ourErrorMessage = genericErrorMsg;
                if (message.equals("INELIGIBLE_CITY") || message.equals("METER_EXCEEDED_QUOTA")) {
                    activity.showRootView();
                    ourErrorMessage = activity.getResources().getString(R.string.not_eligible_text);
                    EMMasterUtil.showMessage(activity, ourErrorMessage);
                } else if (message.equals("INELIGIBLE_DEVICE")) {
                    activity.showRootView();
                    String appName = activity.getString(R.string.app_name);
                    // The app name fills a format placeholder in the not-eligible-device string.
                    ourErrorMessage = activity.getString(R.string.not_eligible_device_text, appName);
                    EMMasterUtil.showMessage(activity, ourErrorMessage);
                } else if (message.equals("UPGRADE_REQUIRED")) {
                    activity.showRootView();
                    ourErrorMessage = activity.getResources().getString(R.string.upgrade_required);
                    // An upgrade requirement uses showUpgradeOption with an upgrade button label
                    // instead of a plain message. The sync branch below does the same.
                    EMMasterUtil.showUpgradeOption(activity, ourErrorMessage, activity.getResources().getString(R.string.upgrade));
                } else if (message.equals("TRY_AGAIN")) {
                    activity.showRootView();
                    ourErrorMessage = activity.getResources().getString(R.string.register_error_try_again);
                    EMMasterUtil.showMessage(activity, ourErrorMessage);
                } else {
                    activity.showRootView();
                    EMMasterUtil.showMessage(activity, ourErrorMessage);
                }
            } else if (method.equals("sync")) {
                if (message.equals("UPGRADE_REQUIRED")) {
                    activity.showRootView();
                    String ourErrorMessage = activity.getResources().getString(R.string.upgrade_required);
                    EMMasterUtil.showUpgradeOption(activity, ourErrorMessage, activity.getResources().getString(R.string.upgrade));
                } else {
                    // Other sync errors use the error view rather than the root view plus message
                    // used elsewhere.
                    activity.showErrorView(genericErrorMsg);
                }
            } else if (method.equals("other_app_eligibility")) {
                activity.showRootView();
                EMMasterUtil.showMessage(activity, activity.getString(R.string.no_apps_for_u));
            } else {
                // For any other method, background methods fail silently. Foreground ones show the
                // connection-check text when offline, otherwise the generic error.
                if (!EMConstantMethods.isBackgroundMethod(method))
                {
                    if (!EMMasterUtil.isInternetConnected(activity))
                        activity.showErrorView(activity.getResources().getString(R.string.check_internet_connection));
                    else
                        activity.showErrorView(genericErrorMsg);
                }
            }
        }
    }

    /**
     * Called from getResultDataObject when Gson cannot parse the reply. It shows the generic error
     * and returns to the root view.
     */
    public static void handleGsonError(EMCoreActivity activity, String method) {
        if (EMCoreConstant.DEBUG) Log.v(method, "handleGsonError");
        if (EMMasterUtil.isValidActivity(activity))
        {
            EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
            activity.showRootView();
        }
    }

    /**
     * Mirrors the unknown-method branch of handleResultError, but for a failed request. Background
     * methods show nothing. Otherwise the text depends on whether the device is offline or online
     * but unable to reach the server.
     */
    public static void showFailMessage(EMCoreActivity activity, String method) {
        if (EMCoreConstant.DEBUG) Log.v(method, "showFailMessage");
        if (!EMConstantMethods.isBackgroundMethod(method))
        {
            if (EMMasterUtil.isValidActivity(activity))
            {
                if (!EMMasterUtil.isInternetConnected(activity))
                {
                    activity.showErrorView(activity.getResources().getString(R.string.check_internet_connection));
                }
                else // error and have internet
                {
                    activity.showErrorView(activity.getResources().getString(R.string.we_are_having_trouble_connecting));
                }
            }
        }
    }

    public static void showRunningMessage(EMCoreActivity activity, String method) {
        if (EMCoreConstant.DEBUG) Log.v(method, "showRunningMessage");
        // A method with no running text, where getRunningMessage returns an empty string, leaves
        // the screen as it is.
        if (EMMasterUtil.isValidActivity(activity))
        {
            String msg = getRunningMessage(activity, method);
            if (!TextUtils.isEmpty(msg))
            {
                // For example, register in airtime mode shows the checking_if_qualifies_at text, a
                // blank line, then the hold-on text.
                msg += "\n\n" + activity.getResources().getString(R.string.hold_on_just_a_moment);
                activity.showProcessingView(msg);
            }
        }
    }

    public static String getRunningMessage(EMCoreActivity activity, String method)
    {
        String msg = "";
        // getUserDevice is called before the validity check, so it runs even for an activity that
        // is then rejected.
        boolean isAirtimeMode = activity.getUserDevice().isAirtimeMode();
        if (!EMMasterUtil.isValidActivity(activity)) {
            msg = "";
        }
        else if (method.equals("register"))
        {
            if (isAirtimeMode)
                msg = activity.getResources().getString(R.string.checking_if_qualifies_at);
            else
                msg = activity.getResources().getString(R.string.checking_if_qualifies);
        }
        else if (method.equals("sync"))
        {
            msg = activity.getResources().getString(R.string.were_currently_syncing);
        }
        else if (method.equals("redeem"))
        {
            if (isAirtimeMode)
                msg = activity.getResources().getString(R.string.were_checking_to_see_if_at);
            else
                msg = activity.getResources().getString(R.string.were_checking_to_see_if);

        }
        else if (method.equals("request_customer_support"))
        {
            msg = activity.getResources().getString(R.string.were_sending_your_support_request);
        }
        else if (method.equals("get_form") || method.equals("submit"))
        {
            // get_form and submit share one text; any method not listed returns the empty string.
            msg = activity.getResources().getString(R.string.were_processing_your_request);
        }
        return msg;
    }

}
