/*
 * Shows a terms screen whose layout comes from the "LAYOUT" argument when present, otherwise the
 * default terms layout, and offers back navigation in its menu.
 */
package com.garvatec.core.view;

import android.os.Bundle;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

public class EMTOSView extends EMView {
	private int layoutRes;

	public EMTOSView(EMCoreActivity inActivity, Bundle inArgs) {
		super(inActivity, inArgs);

		// Null arguments or a missing key both fall back to the default layout.
		if(inArgs != null && inArgs.containsKey("LAYOUT")) {
			this.layoutRes = inArgs.getInt("LAYOUT");
		}
		else {
			this.layoutRes = R.layout.tos_layout;
		}
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		this.activity.setContentView(this.layoutRes);
	}
}
