/*
 * Registration welcome screen: picks one of four layouts by the device's reward mode, then wires
 * the register, decline and terms buttons to activity handlers. Register goes ahead only once the
 * terms checkbox is ticked. It then goes to the pre-register step when the activity has one,
 * otherwise straight to registration. No menu is shown.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.util.EMMasterUtil;

public class EMWelcomeView extends EMView {

	public EMWelcomeView(EMCoreActivity inActivity, Bundle inArgs) {
		super(inActivity, inArgs);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_NONE";
	}

	@Override
	public void doShow() {

		// Set Content
		int sRewardMode = this.activity.getUserDevice().getRewardModeInt();
		// Any reward mode not matched here falls through to the generic register layout.
		if (sRewardMode == EMRewardMode.REWARD_MODE_AT_MULTI) {
			this.activity.setContentView(R.layout.register_layout_at_multi);
		} else if (sRewardMode == EMRewardMode.REWARD_MODE_AT) {
			this.activity.setContentView(R.layout.register_layout_at);
		} else if (sRewardMode == EMRewardMode.REWARD_MODE_NONE) {
			this.activity.setContentView(R.layout.register_layout_none);
		} else {
			this.activity.setContentView(R.layout.register_layout);
		}

		// Set Button Click Listeners
		Button sBtnRegister = (Button)this.activity.findViewById(R.id.buttonRegister);
		// Each button is optional, and a layout without it simply gets no listener.
		if(sBtnRegister != null) {
			sBtnRegister.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(activity != null) {
						// The checkbox is looked up at click time, from the activity's content as
						// it is then.
						CheckBox sTos = (CheckBox)activity.findViewById(R.id.tos);
						// If the terms are unticked, a message is shown and nothing is registered.
						if(!sTos.isChecked())
						{
							EMMasterUtil.showMessage(activity, activity.getString(R.string.please_accept_tos));
						}
						else {
							if(activity.hasPreRegisterView()) {
								activity.onHandlePreRegister();
							}
							else {
								activity.onHandleRegister();
							}
						}
					}
				}
			});
		}

		Button sBtnDecline = (Button)this.activity.findViewById(R.id.buttonDecline);
		if(sBtnDecline != null) {
			sBtnDecline.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(activity != null) {
						activity.onHandleDecline();
					}
				}
			});
		}

		Button sBtnTos = (Button)this.activity.findViewById(R.id.buttonTos);
		if(sBtnTos != null) {
			sBtnTos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(activity != null) {
						activity.onHandleTos();
					}
				}
			});
		}
	}
}
