/*
 * Opens the Facebook login view from any activity in this hierarchy, passing an optional reward ID
 * inside a Bundle under the "REWARD_ID" key.
 */
package com.garvatec.core.activity;

import android.os.Bundle;

import com.garvatec.core.view.EMFacebookLoginView;

/**
 * Activity level that can show the Facebook login screen.
 */
public abstract class EMCoreFbActivity extends EMCoreActivity {

    /**
     * Shows the Facebook login view. A non-null rewardId ties the login to that reward.
     */
    public void showFacebookLoginView(String rewardId) {
        // With a null rewardId the bundle stays empty, so the view gets no reward to tie the login
        // to.
        Bundle bundle = new Bundle();
        if (rewardId != null) {
            bundle.putString("REWARD_ID", rewardId);
        }

        new EMFacebookLoginView(this, bundle).show();
    }
}
