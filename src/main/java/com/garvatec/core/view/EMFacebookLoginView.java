package com.garvatec.core.view;

import android.os.Bundle;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

/**
 * This class displays the view that invites any user to login via facebook
 */
public class EMFacebookLoginView extends EMView {
	
	private String rewardId = null;

	public EMFacebookLoginView(EMCoreActivity aActivity, Bundle aArgs) {
		super(aActivity, aArgs);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.fb_login_layout);
		
		if(args != null){
			// rewardId stays null when there are no args or no REWARD_ID, which means the login is
			// not tied to a reward.
			rewardId = args.getString("REWARD_ID");
			//facebook may be required to do a task which will yield a reward
			//If rewardId is not null, we know it is in this situation.
			if(rewardId != null){
				TextView textView = (TextView)activity.findViewById(R.id.loginText);
				textView.setText(activity.getResources().getString(R.string.fb_login_required_for_reward));
			}
		}
		
		// The button can only be looked up after setContentView above has set the layout.
		final LoginButton authButton = (LoginButton) activity.findViewById(R.id.authButton);
		
		//Requests read permissions for the listed profile fields
		authButton.setReadPermissions(Arrays.asList("email", "user_birthday", "user_education_history", 
				"user_location", "user_work_history"));
	}
	
	/**
	 * Returns null until doShow has run.
	 */
	public String getRewardId(){
		return rewardId;
	}
}
