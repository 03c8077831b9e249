/*
 * Runs the follow-up action after a sync. The constructor picks the foreground strategy when the
 * device's context is a valid EMCoreActivity and the background one otherwise. performAction asks
 * EMActionManagerUtil which action the device's reward fields call for, runs showReward or
 * showMessage, and logs the action name every time, SYNC_ACTION_NOTHING included.
 */
package com.lannelix.mpm.actions;

import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.user_device.EMCoreUserDevice;

public class EMActionManager {
    private static final String TAG = "EMActionManager";
    
    private EMCoreUserDevice mUserDevice;
    private EMActions mActions;
    
    public EMActionManager(EMCoreUserDevice aUserDevice) {
        mUserDevice = aUserDevice;
        
        // determining which action class to use
        EMCoreActivity activity = EMActionManagerUtil.getActivityFromUserDevice(mUserDevice);
        // The strategy is fixed here, once, from the activity's state at construction.
        if (activity != null) {
            mActions = new EMActionsForeground(mUserDevice);
        } else {
            mActions = new EMActionsBackground(mUserDevice);
        }
    }
    
    public void performAction() {
        if (EMCoreConstant.DEBUG) Log.v(TAG, "performAction");
        
        // determine action to perform
        String actionToPerform = EMActionManagerUtil.determineAction(mUserDevice);
        
        // perform the action
        if (!actionToPerform.equals("SYNC_ACTION_NOTHING")) {
            // determineAction returns only the three known names, so these two cases cover every
            // action that does something.
            switch (actionToPerform) {
                case "SYNC_ACTION_SHOW_REWARD":
                    // showing the reward deal
                    mActions.showReward();
                    break;
                case "SYNC_ACTION_SHOW_MSG":
                    // showing the reward message
                    mActions.showMessage();
                    break;
            }
        }
        
        // log intent to perform action
        mActions.logAction(actionToPerform);
    }
}
