/*
 * Action strategy used when no valid activity is the device's context. Rewards and messages are
 * delivered by launching EMNotificationReminder from that context with the popup text, reward id
 * and status in extras. Each action is logged to the server with a _BACKGROUND suffix.
 */
package com.lannelix.mpm.actions;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.content.IntentCompat;
import android.text.TextUtils;

import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.lannelix.mpm.EMNotificationReminder;
import com.lannelix.mpm.R;

public class EMActionsBackground extends EMActions {
    public EMActionsBackground(EMCoreUserDevice userDevice) {
        super(userDevice);
    }
    
    @Override
    protected void logAction(String actionToPerform) {
        EMRestMethods.logClientMessage(mUserDevice, actionToPerform + "_BACKGROUND");
    }
    
    @Override
    protected void showReward() {
        Intent myIntent = new Intent(mUserDevice.getContext(), EMNotificationReminder.class);
        // NEW_TASK is needed to start an activity from a non-activity context; together with
        // CLEAR_TASK it replaces any existing task holding the activity.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        myIntent.putExtra("EXTRA_NOTIFICATION_STATUS", "CLIENT_SHOW_REWARD");
        
        // An empty server message falls back to the reward_available_msg string resource.
        String msgToSend = mUserDevice.getShowRewardMsg();
        if (TextUtils.isEmpty(msgToSend)) {
            msgToSend = mUserDevice.getContext().getResources().getString(R.string.reward_available_msg);
        }
        
        String rewardId = mUserDevice.getShowRewardId();
        myIntent.putExtra("popup_message_html", msgToSend);
        myIntent.putExtra("EXTRA_SHOW_REWARD", rewardId);
        mUserDevice.getContext().startActivity(myIntent);
    }
    
    @Override
    protected void showMessage() {
        // Only the DIRECT_TO_APP and UPDATE_APP keys get default text when the message is empty;
        // any other key sends the message as given.
        String type = mUserDevice.getShowRewardMsgKey();
        String msgToSend = mUserDevice.getShowRewardMsg();
        String rewardId = mUserDevice.getShowRewardId();
        
        if (type.equals("CLIENT_NOTIFICATION_DIRECT_TO_APP")) {
            if (TextUtils.isEmpty(msgToSend)) {
                msgToSend = mUserDevice.getContext().getResources().getString(R.string.direct_to_app_msg);
            }
        } else if (type.equals("CLIENT_NOTIFICATION_UPDATE_APP")) {
            if (TextUtils.isEmpty(msgToSend)) {
                msgToSend = mUserDevice.getContext().getResources().getString(R.string.upgrade_required);
            }
        }
        
        // launching the notification reminder
        ComponentName cn = new ComponentName(mUserDevice.getContext(), EMNotificationReminder.class);
        // makeRestartActivityTask sets NEW_TASK and CLEAR_TASK, so the reminder starts as the root
        // of a fresh task.
        Intent myIntent = IntentCompat.makeRestartActivityTask(cn);
        myIntent.putExtra("EXTRA_NOTIFICATION_STATUS", type);
        myIntent.putExtra("popup_message_html", msgToSend);
        myIntent.putExtra("EXTRA_SHOW_REWARD", rewardId);
        // Sent as false here; the foreground strategy sends true for the same launch.
        myIntent.putExtra("EXTRA_FOREGROUND", false);
        mUserDevice.getContext().startActivity(myIntent);
    }
}
