/*
 * Home screen view: showing it inflates the status layout, wires the agent and sync image buttons
 * to the activity's onHandleAgent and onHandleRefresh, then sets up the agent button and status
 * text. Buttons missing from the layout get no listener, and the reported menu action is
 * MENU_ACTION_NONE.
 */
package com.lannelix.mpm;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.view.EMCoreRootView;

public class EMUtsRootView extends EMCoreRootView {	
	public EMUtsRootView(EMCoreActivity activity, Bundle savedInstanceState) {
		super(activity, savedInstanceState);
	}
	
	@Override
	public void doShow() {
		showHomeView();
	}
	
	@Override
	public void showHomeView() {
		setStatusLayoutDefault();
		setAgentStatusText();
	}
	
	@Override
	protected void setStatusLayoutDefault() {
		// The layout must be set first, because findViewById below only finds views in the layout
		// just set.
		activity.setContentView(R.layout.uts_status_layout);
		
		ImageButton agentButton = (ImageButton) activity.findViewById(R.id.agent_button);
		if (agentButton != null) {
			agentButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
						activity.onHandleAgent();
					}
				}
			});
		}
		
		setAgentButton();
		
		ImageButton refreshButton = (ImageButton) activity.findViewById(R.id.sync_button);
		if (refreshButton != null) {
			refreshButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (activity != null) {
						activity.onHandleRefresh();
					}
				}
			});
		}
	}
	
	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_NONE";
	}	
}
