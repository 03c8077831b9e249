/*
 * Static helpers for the post-sync action: one turns the device's reward id and reward type into
 * an action name. The other returns the device's context as an EMCoreActivity when it is one and
 * EMMasterUtil judges it valid, otherwise null.
 */
package com.lannelix.mpm.actions;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.user_device.EMCoreUserDeviceAbstract;
import com.garvatec.core.util.EMMasterUtil;

public class EMActionManagerUtil {
    private static final String TAG = "EMActionManagerUtil";
    
    /**
     * A NOTIFICATION reward type, in any case, always wins: id "r1" with type "notification" gives
     * SYNC_ACTION_SHOW_MSG. Id "r1" with another or empty type gives SYNC_ACTION_SHOW_REWARD. An
     * empty id with a non-notification type gives SYNC_ACTION_NOTHING.
     */
    public static String determineAction(EMCoreUserDevice aUserDevice) {
        String actionToPerform = "";
        boolean showReward = false, showMsg = false;
        String showRewardId = aUserDevice.getShowRewardId(); 
        String showRewardType = aUserDevice.getShowRewardType();
        
        if (!TextUtils.isEmpty(showRewardId)) {
            showReward = true;
        }
        if (!TextUtils.isEmpty(showRewardType) && showRewardType.equalsIgnoreCase("NOTIFICATION")) {
            showMsg = true;
        }
        
        if (showReward && !showMsg) {
            actionToPerform = "SYNC_ACTION_SHOW_REWARD";
        } else if (showMsg) {
            actionToPerform = "SYNC_ACTION_SHOW_MSG";
        } else {
            actionToPerform = "SYNC_ACTION_NOTHING";
        }
        
        if (EMCoreConstant.DEBUG) Log.v(TAG, "actionToPerform: " + actionToPerform);
        return actionToPerform;
    }
    
    public static EMCoreActivity getActivityFromUserDevice(EMCoreUserDeviceAbstract userDevice) {
        EMCoreActivity activity = null;
        
        if (userDevice != null) {
            Context context = userDevice.getContext();
            // The instanceof test guards both casts; a null context fails it and the method
            // returns null.
            if (context instanceof EMCoreActivity && EMMasterUtil.isValidActivity((Activity) context)) {
                activity = ((EMCoreActivity) context);
            }
        }
        
        return activity;
    }
}
