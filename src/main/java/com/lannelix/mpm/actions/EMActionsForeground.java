/*
 * Action strategy used while a valid EMCoreActivity is the device's context. A reward is shown on
 * that activity through EMMasterUtil. An app-update message becomes a dialog whose button opens
 * the app's store page, and other messages launch EMNotificationReminder in a fresh task. Actions
 * are logged with an _APP suffix.
 */
package com.lannelix.mpm.actions;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.IntentCompat;
import android.text.TextUtils;

import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.lannelix.mpm.EMNotificationReminder;
import com.lannelix.mpm.R;

public class EMActionsForeground extends EMActions {
    public EMActionsForeground(EMCoreUserDevice userDevice) {
        super(userDevice);
    }
    
    @Override
    protected void logAction(String actionToPerform) {
        EMRestMethods.logClientMessage(mUserDevice, actionToPerform + "_APP");
    }
    
    @Override
    protected void showReward() {
        // The activity is fetched again and checked; if it is no longer valid, nothing is shown.
        EMCoreActivity activity = EMActionManagerUtil.getActivityFromUserDevice(mUserDevice);
        if (activity != null) {
            EMMasterUtil.showAvailableReward(activity);
        }
    }
    
    @Override
    protected void showMessage() {
        String type = mUserDevice.getShowRewardMsgKey();
        String msgToSend = mUserDevice.getShowRewardMsg();
        String rewardId = mUserDevice.getShowRewardId();
        
        if (type.equals("CLIENT_NOTIFICATION_UPDATE_APP")) {
            if (TextUtils.isEmpty(msgToSend)) {
                msgToSend = mUserDevice.getContext().getResources().getString(R.string.upgrade_required);
            }
            // The cast relies on the context being an activity, as it was when EMActionManager
            // chose this strategy.
            EMMasterUtil.showMessage((Activity) mUserDevice.getContext(), msgToSend, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the store page for this app's own package name.
                    EMMasterUtil.showAppInGooglePlay(mUserDevice.getContext(), mUserDevice.getContext().getPackageName());
                }
            });
        } else {
            // launching the notification reminder
            ComponentName cn = new ComponentName(mUserDevice.getContext(), EMNotificationReminder.class);
            // Same launch as the background strategy, but no default text is filled in for an
            // empty message, and EXTRA_FOREGROUND is true.
            Intent myIntent = IntentCompat.makeRestartActivityTask(cn);
            myIntent.putExtra("EXTRA_NOTIFICATION_STATUS", type);
            myIntent.putExtra("popup_message_html", msgToSend);
            myIntent.putExtra("EXTRA_SHOW_REWARD", rewardId);
            myIntent.putExtra("EXTRA_FOREGROUND", true);
            mUserDevice.getContext().startActivity(myIntent);
        }
    }
}
