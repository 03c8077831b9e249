/*
 * Shows the date, status and details message of one transaction. The static showStatusView packs
 * the transaction into a Bundle under KEY_TRANSACTION and then displays a new instance; the
 * private constructor leaves that factory as the only way to create one. An Earn More button
 * appears only when the user device has action items, and pressing it returns to the root view.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTTransaction;

public class EMStatusView extends EMView {
	public static final String KEY_TRANSACTION = "transaction";
	
	public static void showStatusView(EMCoreActivity activity, EMTTransaction transaction)
	{
		Bundle args = new Bundle();
		args.putSerializable(KEY_TRANSACTION, transaction);
		
		new EMStatusView(activity, args).show();
	}

	private EMStatusView(EMCoreActivity activity, Bundle args)
	{
		super(activity, args);
	}
	
	@Override
	protected String getMenuAction()
	{
		return "MENU_ACTION_HELP";
	}
	
	@Override
	public void doShow() {
		activity.setContentView(R.layout.survey_status_layout);
		showStatusView();
	}
	
	private void showStatusView()
	{
		// Without args or a transaction, the method returns before filling the fields or setting
		// up the button, so the layout's defaults remain.
		if(args == null)
			return;
		
		EMTTransaction trans = (EMTTransaction) args.getSerializable(KEY_TRANSACTION);
		if(trans == null)
			return;
		
		((TextView) activity.findViewById(R.id.date_submitted)).setText(trans.transDate);
		((TextView) activity.findViewById(R.id.status_code)).setText(trans.transStatusTypeName);
		((TextView) activity.findViewById(R.id.details_display_message)).setText(trans.detailsDisplay);
		setButton();
	}
	
	private void setButton() {
		boolean hasActionItems = activity.getUserDevice().hasActionItems();
		Button btnInvite = (Button) activity.findViewById(R.id.button_earn_more);
		if(hasActionItems)
		{
			btnInvite.setVisibility(Button.VISIBLE);
			btnInvite.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					activity.showRootView();
				}
			});
		}
		else
		{
			btnInvite.setVisibility(Button.GONE);
		}
	}
}
