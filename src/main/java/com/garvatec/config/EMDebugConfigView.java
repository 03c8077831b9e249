package com.garvatec.config;

import android.os.Bundle;
import android.os.Handler;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.rest.EMResultReceiver;

/**
 * Debug settings screen. Most of the setup comes from EMDebugConfigHelperView.
 */
public class EMDebugConfigView extends EMDebugConfigHelperView {
    public EMDebugConfigView(EMCoreActivity activity, Bundle savedInstanceState) {
        super(activity, savedInstanceState);
    }

    @Override
    protected String getMenuAction() {
        return "MENU_ACTION_BACK";
    }

    @Override
    public void doShow() {
        // The layout is set before any setup call, so each step below runs against this screen.
        activity.setContentView(R.layout.debug_settings_config);

        setupChoices();

        // The receiver is created and pointed at this view before the setup steps that follow.
        em_receiver = new EMResultReceiver(new Handler());
        em_receiver.setReceiver(this);

        setupCoreVersionName();
        setupBaseUrlAdd();
        setupUserName();
        setupPreRegisterQuestions();

        setupProfileTextView();
        setupButtons();
    }
}
