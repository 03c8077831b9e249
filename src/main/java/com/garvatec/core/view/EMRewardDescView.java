/*
 * Shows the name, amount and long description of one reward, identified by the REWARD_ITEM_ID
 * argument and looked up on the user device. Display text comes from three EMMasterUtil lookups,
 * tried in a fixed order with a key derived from the item's shortText, and falls back to the
 * item's own text when all return null. A Next button appears only for rewards that are not
 * extra-device items and have a page. On click it routes to the invite feature, a message, or a
 * form request through EMRestMethods.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;

public class EMRewardDescView extends EMView {
	
	/**
	 * This is set in doShow before the reward is validated, so it can be null or empty if doShow
	 * stopped early. Both the Next click handler and getRewardId read it.
	 */
	private String rewardID;
	
	public EMRewardDescView(EMCoreActivity activity, Bundle args)
	{
		super(activity, args);
	}
	
	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		
		activity.setContentView(R.layout.reward_desc_layout);
		
		// Each missing input below shows reward_unavailable and returns, leaving the empty layout
		// on screen.
		if(args == null)
		{
			EMMasterUtil.showMessage(activity,
					activity.getResources().getString(R.string.reward_unavailable));
			return;
		}
		
		rewardID = args.getString("REWARD_ITEM_ID");
		if(TextUtils.isEmpty(rewardID))
		{
			EMMasterUtil.showMessage(activity,
					activity.getResources().getString(R.string.reward_unavailable));
			return;
		}
		
		EMCoreUserDevice userDevice = activity.getUserDevice();
		if(userDevice == null)
		{
			EMMasterUtil.showMessage(activity,
					activity.getResources().getString(R.string.reward_unavailable));
			return;
		}
		
		EMTActionItem actionItem = userDevice.getRewardBasedOnId(rewardID);
		if(actionItem == null)
		{
			EMMasterUtil.showMessage(activity,
					activity.getResources().getString(R.string.reward_unavailable));
			return;
		}
		
		// Example: a shortText of "survey" gives the key "survey_short_text". The first lookup
		// that returns non-null wins; otherwise the raw shortText is shown.
		String rewardName = actionItem.shortText+"_short_text";
		
		String germanStr = EMMasterUtil.getGermanString(activity, rewardName);
		String burmeseStr = EMMasterUtil.getBurmeseString(activity, rewardName);
		String japaneseStr = EMMasterUtil.getJapaneseString(activity, rewardName);
		String shortText;
		
		if(germanStr != null)
		{
			shortText = germanStr;
		}
		else if(burmeseStr != null)
		{
			shortText = burmeseStr;
		}
		else if(japaneseStr != null)
		{
			shortText = japaneseStr;
		}
		else
		{
			shortText = actionItem.shortText;
		}
		((TextView) activity.findViewById(R.id.reward_name)).setText(shortText);
		((TextView) activity.findViewById(R.id.amount_in_currency)).setText(actionItem.amountInCurrency);
		
		setRewardDesc(actionItem);
		
		if(!actionItem.isExtraDevice())
		{
			if (!TextUtils.isEmpty(actionItem.page))
			{
				ViewGroup layout = (ViewGroup) activity.findViewById(R.id.reward_desc_linear_layout);
				Button nextButton = (Button)layout.findViewById(R.id.form_button);
				nextButton.setText(activity.getResources().getString(R.string.next));
				nextButton.setVisibility(Button.VISIBLE);
				nextButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// The item is looked up again by ID at click time. If that lookup returns
						// null, the form request branch runs.
						EMCoreUserDevice userDevice = activity.getUserDevice();
						if(userDevice != null)
						{
							EMTActionItem item = userDevice.getRewardBasedOnId(rewardID);
							if(item != null && item.isInvite())
							{
								activity.showInviteFeature();
							}
							else if(item != null && item.isCrowdSource()){
								EMMasterUtil.showMessage(activity, activity.getString(R.string.reward_unavailable));
							}
							else
							{
								// request the form for this reward
								EMRestMethods.getForm(activity.getUserDevice(), rewardID);
							}
						}
					}
				});
			}
		}
	}
	
	private void setRewardDesc(EMTActionItem item)
	{
		String finalStr;
		
		// Invite rewards always use the fixed invite help text. Other rewards resolve a
		// "_long_text" key the same way as the short name, falling back to longText.
		if(item.isInvite())
			finalStr = activity.getString(R.string.invite_help_short);
		else
		{
			String rewardName = item.shortText+"_long_text";
			
			String germanStr = EMMasterUtil.getGermanString(activity, rewardName);
			String burmeseStr = EMMasterUtil.getBurmeseString(activity, rewardName);
			String japaneseStr = EMMasterUtil.getJapaneseString(activity, rewardName);
			
			if(germanStr != null)
			{
				finalStr = germanStr;
			}
			else if(burmeseStr != null)
			{
				finalStr = burmeseStr;
			}
			else if(japaneseStr != null)
			{
				finalStr = japaneseStr;
			}
			else
			{
				finalStr = item.longText;
			}
		}
		((TextView)activity.findViewById(R.id.reward_desc)).setText(finalStr);
	}
	
	public  String getRewardId() {
		return this.rewardID;
	}
}
