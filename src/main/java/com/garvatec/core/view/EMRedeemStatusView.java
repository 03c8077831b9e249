/*
 * Displays the outcome of a redemption in a single TextView: a failure message, a cancellation
 * notice, or a success message filled with transaction details. Each failure case throws
 * EMException with a localized string, and the one catch writes that message into the same
 * redeem_status view, so errors and success share one display path. Inputs come from the args
 * Bundle (SUCCESS, STATUS_TYPE_NAME) and from the user device's transaction history.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.model.EMTTransaction;

import java.util.List;

public class EMRedeemStatusView extends EMView {

	public EMRedeemStatusView(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		
		activity.setContentView(R.layout.redeem_status_layout);
		
		// Two different values select the wording. The "unable to display" and "canceled" messages
		// follow isAirtimeMode, while the success and generic failure texts follow the reward mode
		// integer.
		int rewardModeInt =  activity.getUserDevice().getRewardModeInt();
		boolean isAirtimeMode = activity.getUserDevice().isAirtimeMode(); 
		try
		{
			// This should not happen.
			if (args == null) {
				if (isAirtimeMode)
					throw new EMException(activity.getResources().getString(R.string.we_are_unable_to_display_details_at));
				else
					throw new EMException(activity.getResources().getString(R.string.we_are_unable_to_display_details));
			}

			// A missing SUCCESS key reads as false, so a Bundle without it is treated as a failed
			// redemption.
			boolean success = args.getBoolean("SUCCESS");
			if(!success)
			{
				String transStatusType = args.getString("STATUS_TYPE_NAME");
				// An INVALID_PHONE_NUMBER status gets its own message whatever the reward mode.
				if(transStatusType != null && transStatusType.equals("INVALID_PHONE_NUMBER"))
				{
					throw new EMException(activity.getResources().getString(R.string.redeem_failed_message_server_error_invalid_phone_number));
				}
				else
				{
					if (rewardModeInt == EMRewardMode.REWARD_MODE_AT)
						throw new EMException(activity.getResources().getString(R.string.redeem_failed_message_at));
					else if (rewardModeInt == EMRewardMode.REWARD_MODE_AT_MULTI)
						throw new EMException(activity.getResources().getString(R.string.redeem_failed_message_at_multi));
					else
						throw new EMException(activity.getResources().getString(R.string.redeem_failed_message));
					
				}
			}
			
			List<EMTTransaction> history = activity.getUserDevice().getHistory();
			
			// An empty history cannot yield a retail transaction, so it is reported as unable to
			// display details.
			if (history.size() == 0) {
				if (isAirtimeMode)
					throw new EMException(activity.getResources().getString(R.string.we_are_unable_to_display_details_at));
				else
					throw new EMException(activity.getResources().getString(R.string.we_are_unable_to_display_details));
			}

			// first retail transaction in the history
			EMTTransaction trans  = null;
			// Only the first transaction whose type is RETAIL is used; later RETAIL entries are
			// ignored, and entries with a null type name are skipped.
			for (int i=0; i < history.size(); ++i) {
				EMTTransaction item = history.get(i);
				if (item.transTypeName != null && item.transTypeName.equals("RETAIL")) {
					trans = item;
					break;
				}
			}
			
			if (trans == null) {
				if (isAirtimeMode)
					throw new EMException(activity.getResources().getString(R.string.we_are_unable_to_display_details_at));
				else
					throw new EMException(activity.getResources().getString(R.string.we_are_unable_to_display_details));
			}
				
			if (trans.transStatusTypeName == null) {
				if (isAirtimeMode)
					throw new EMException(activity.getResources().getString(R.string.we_are_unable_to_display_details_at));
				else
					throw new EMException(activity.getResources().getString(R.string.we_are_unable_to_display_details));
			}
				
			// A canceled retail transaction shows a cancellation notice in place of the success
			// text.
			if (trans.transStatusTypeName.equals("CANCELED")) {
				if (isAirtimeMode)
					throw new EMException(activity.getResources().getString(R.string.current_redemption_trans_canceled_at));
				else
					throw new EMException(activity.getResources().getString(R.string.current_redemption_trans_canceled));
			}
			
			String redeemStatus;

			// Each success string is a format template with one argument: the transaction's
			// detailsDisplay, or a mode-specific default string when that is null.
			if (rewardModeInt == EMRewardMode.REWARD_MODE_AT_MULTI) {
				redeemStatus = activity.getResources().getString(R.string.congrats_redemption_success_at_multi);
				if (trans.detailsDisplay != null)
				{
					redeemStatus = String.format(redeemStatus, trans.detailsDisplay);
				}
				else
				{
					redeemStatus = String.format(redeemStatus, activity.getResources().getString(R.string.default_details_display_at_multi));
				}
		    } else if (rewardModeInt == EMRewardMode.REWARD_MODE_AT) { 
		    	redeemStatus = activity.getResources().getString(R.string.congrats_redemption_success_at);
		    	if (trans.detailsDisplay != null)
				{
					redeemStatus = String.format(redeemStatus, trans.detailsDisplay);
				}
				else
				{
					redeemStatus = String.format(redeemStatus, activity.getResources().getString(R.string.default_details_display_at));
				}
		    } else {
		    	redeemStatus = activity.getResources().getString(R.string.congrats_redemption_success);
		    	if (trans.detailsDisplay != null)
				{
					redeemStatus = String.format(redeemStatus,trans.detailsDisplay);
				}
				else
				{
					redeemStatus = String.format(redeemStatus, activity.getResources().getString(R.string.default_details_display));
				}
			}

			((TextView)activity.findViewById(R.id.redeem_status)).setText(redeemStatus);
			
			return;
		}
		catch(EMException e)
		{
			((TextView)activity.findViewById(R.id.redeem_status)).setText(e.getMessage());
		}
	}
}
