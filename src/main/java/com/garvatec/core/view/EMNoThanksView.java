/*
 * Shows a farewell screen whose message text depends on the user device's reward mode, with an
 * Exit button that calls onHandleExit on the button listener.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMButtonInterface;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMRewardMode;

public class EMNoThanksView extends EMView {

	private EMButtonInterface buttonListener;
	
	public EMNoThanksView(EMCoreActivity activity, Bundle args,
			EMButtonInterface buttonListener) {
		super(activity, args);
		this.buttonListener = buttonListener;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.no_thanks_layout);

		// display "no thanks" message
		TextView noThanks = (TextView) activity
				.findViewById(R.id.textViewNoThanks);
		noThanks.setText(getNoThanksStringResId());

		// exit button
		Button btnExit = (Button) activity.findViewById(R.id.buttonExit);
		btnExit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null listener makes Exit do nothing.
				if(buttonListener != null)
					buttonListener.onHandleExit();
			}
		});
	}

	/**
	 * AT_MULTI and AT each have their own message string; every other reward mode falls back to
	 * the generic no_thanks_message.
	 */
	private int getNoThanksStringResId() {
		int rewardMode = activity.getUserDevice().getRewardModeInt();
		int noThanksResID;
		if (rewardMode == EMRewardMode.REWARD_MODE_AT_MULTI) {
			noThanksResID = R.string.no_thanks_message_at_multi;
		} else if (rewardMode == EMRewardMode.REWARD_MODE_AT) {
			noThanksResID = R.string.no_thanks_message_at;
		} else {
			noThanksResID = R.string.no_thanks_message;
		}

		return noThanksResID;
	}
}
