/*
 * Shows the email support screen by setting its layout, with a back menu action instead of the
 * help action the other views here return.
 */
package com.garvatec.core.view;

import android.os.Bundle;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

public class EMEmailSupportView extends EMView
{
	public EMEmailSupportView(EMCoreActivity activity, Bundle args)
	{
		super(activity, args);
	}
	
	@Override
	protected String getMenuAction()
	{
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow()
	{
		activity.setContentView(R.layout.email_support_layout);
	}
}
