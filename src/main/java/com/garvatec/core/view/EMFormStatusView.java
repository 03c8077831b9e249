/*
 * Displays the form status layout and forwards taps on its sync button to the activity's
 * onHandleRefresh.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

/**
 * This class presents the form status and lets the user refresh it
 */
public class EMFormStatusView extends EMView {

	public EMFormStatusView(EMCoreActivity aActivity, Bundle aArgs) {
		super(aActivity, aArgs);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {

		activity.setContentView(R.layout.form_status_layout);

		ImageButton btn = (ImageButton) activity.findViewById(R.id.sync_button);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The refresh itself is delegated to the activity; this view keeps no status state
				// of its own.
				if (activity != null) {
					activity.onHandleRefresh();
				}
			}
		});
	}
}
