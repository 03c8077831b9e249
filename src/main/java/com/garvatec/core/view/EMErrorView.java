/*
 * Shows an error screen with an optional message and a Try again button that either restarts at
 * the root view or syncs the user device again.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.rest.EMRestMethods;

public class EMErrorView extends EMView {

	String mErrorMsg;

	public EMErrorView(EMCoreActivity aActivity, Bundle aArgs) {
		super(aActivity, aArgs);
		// An empty message leaves the layout's own error text in place, because doShow only
		// overwrites it for non-empty text.
		mErrorMsg = "";
	}

	public EMErrorView(EMCoreActivity aActivity, Bundle aArgs, String aErrorMsg) {
		super(aActivity, aArgs);
		mErrorMsg = aErrorMsg;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_HELP";
	}

	@Override
	public void doShow() {

		activity.setContentView(R.layout.garvatec_error_view);
		TextView errorMsg = (TextView) activity.findViewById(R.id.errorMsg);
		if(!TextUtils.isEmpty(mErrorMsg)){
			errorMsg.setText(mErrorMsg);
		}

		Button tryAgainButton = (Button) activity.findViewById(R.id.tryAgainButton);
		tryAgainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (activity != null) {
					// A device with no id yet is sent back to the root view; a device with an id
					// is passed to EMRestMethods.sync instead.
					if (TextUtils.isEmpty(activity.getUserDevice().getUserDeviceId())) {
						activity.showRootView();
					} else {
						EMRestMethods.sync(activity.getUserDevice());
					}
				}
			}
		});
	}
}
