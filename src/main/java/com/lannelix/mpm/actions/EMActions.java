/*
 * Base for the two action strategies, holding the user device they read reward data from;
 * subclasses show a reward, show a message and log the chosen action.
 */
package com.lannelix.mpm.actions;

import com.garvatec.core.user_device.EMCoreUserDevice;

public abstract class EMActions {
    protected static final String TAG = "EMActions";
    
    protected EMCoreUserDevice mUserDevice;
    
    public EMActions (EMCoreUserDevice userDevice) {
        mUserDevice = userDevice;
    }
    
    protected abstract void showReward();
    protected abstract void showMessage();
    protected abstract void logAction(String actionToPerform);
}
