/*
 * Registration screen: doShow inflates the register layout and wires the register, decline and
 * terms-of-service buttons to the activity's handlers. Register only proceeds when the tos
 * checkbox is ticked; otherwise a message asking the user to accept the terms is shown. Each
 * listener first checks that the activity is still set, and buttons absent from the layout get no
 * listener.
 */
package com.lannelix.mpm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMWelcomeView;

public class EMUtsWelcomeView extends EMWelcomeView {
	public EMUtsWelcomeView(EMCoreActivity activity, Bundle savedInstanceState) {
		super(activity, savedInstanceState);
	}
	
	@Override
	public void doShow() {
		activity.setContentView(R.layout.register_layout_none);
		Button btnRegister = (Button) activity.findViewById(R.id.buttonRegister);
		if (btnRegister != null) {
			btnRegister.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
						// Looked up at click time so the checkbox state is read when Register is
						// pressed.
						CheckBox tos = (CheckBox) activity.findViewById(R.id.tos);
						if (!tos.isChecked()) {
						    EMMasterUtil.showMessage(activity, activity.getString(R.string.please_accept_tos));
						} else {
							activity.onHandleRegister();
						}
					}
				}
			});
		}
		
		Button btnDecline = (Button) activity.findViewById(R.id.buttonDecline);
		if (btnDecline != null) {
			btnDecline.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
						activity.onHandleDecline();
					}
				}
			});
		}
		
		Button btnTos = (Button) activity.findViewById(R.id.buttonTos);
		if (btnTos != null) {
			btnTos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
						activity.onHandleTos();
					}
				}
			});
		}
	}
}
