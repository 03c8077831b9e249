package com.garvatec.core.view;

import android.os.Bundle;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

/**
 * This class displays the confirmation that a support request was sent
 */
public class EMGetQuickHelpStatusView extends EMView {

	public EMGetQuickHelpStatusView(EMCoreActivity aActivity, Bundle aArgs) {
		super(aActivity, aArgs);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		// This screen only sets its layout; no listeners are attached here.
		activity.setContentView(R.layout.support_request_sent_layout);
	}
}
