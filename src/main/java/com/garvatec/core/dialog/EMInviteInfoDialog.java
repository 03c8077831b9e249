/*
 * Builds and shows AlertDialogs about invite rewards for an EMCoreActivity, each only when
 * EMMasterUtil.isValidActivity passes. Both public methods read a reward amount from the user
 * device and hand it to setupCustomView, which inflates the layout and shows either the reward row
 * or the "check later" text. The three buttons behave alike in both dialogs: negative shows the
 * help message, neutral calls showInviteFeature(true) and positive calls showInviteFeature(). The
 * neutral and positive handlers re-check the activity because they run later, when it may no
 * longer be valid. Only showInvitePopup disables buttons, and it does so in an OnShowListener,
 * once the dialog's buttons exist.
 */
package com.garvatec.core.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMMasterUtil;

/**
 * Dialog to display an invite popup about invite rewards.
 */
public class EMInviteInfoDialog 
{
    /**
     * Same dialog as showInvitePopup, but for one reward id and package and with no buttons
     * disabled. The result of getRewardBasedOnId is dereferenced directly, so it must be non-null
     * for rewardId.
     */
    public static void showInviteToAppPopup(final EMCoreActivity activity, final String rewardId, final String aPackageName){
        if (EMMasterUtil.isValidActivity(activity)) {
            final boolean isAppInstalled = EMMasterUtil.doesPackageExist(activity, aPackageName);
            final String appRewardAmount = activity.getUserDevice().getRewardBasedOnId(rewardId).amountInCurrency;
            // TextUtils.isEmpty treats null and "" alike, so either one hides the reward row.
            final boolean isAppRewardAvailable = !TextUtils.isEmpty(appRewardAmount);
            final View view = setupCustomView(activity, isAppInstalled, isAppRewardAvailable, appRewardAmount);
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).setView(view)
                    .setNegativeButton(R.string.more_info,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EMMasterUtil.showMessage(activity, activity.getString(R.string.invite_help_details));
                                }
                            })
                    .setNeutralButton(R.string.invite_now,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (EMMasterUtil.isValidActivity(activity)) {
                                        activity.showInviteFeature(true);
                                    }
                                }
                            })
                    .setPositiveButton(R.string.invite_history,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (EMMasterUtil.isValidActivity(activity)) {
                                        activity.showInviteFeature();
                                    }
                                }
                            }).create();
            alertDialog.show();
        }
    }

	/**
	 * Shows the actual invite popup.
	 * 
	 * @param activity activity hosting the popup
     */
	public static void showInvitePopup(final EMCoreActivity activity)
	{
		if (EMMasterUtil.isValidActivity(activity)) {
			final boolean isInviteAppInstalled = EMMasterUtil.isInviteAppInstalled(activity);
			final String inviteRewardAmount = activity.getUserDevice().getInviteRewardAmount();
			
			// an empty reward amount means no invite reward data is available
			final boolean isInviteRewardAvailable = !TextUtils.isEmpty(inviteRewardAmount);
			final View view = setupCustomView(activity, isInviteAppInstalled, isInviteRewardAvailable, inviteRewardAmount);
			final AlertDialog alertDialog = new AlertDialog.Builder(activity)
			.setView(view)
			.setNegativeButton(R.string.more_info,
			new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					EMMasterUtil.showMessage(activity, activity.getString(R.string.invite_help_details));
				}
			})
			.setNeutralButton(R.string.invite_now,
			new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					if (EMMasterUtil.isValidActivity(activity)) {
						activity.showInviteFeature(true);
					}
				}
			})
			.setPositiveButton(R.string.invite_history,
			new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					if (EMMasterUtil.isValidActivity(activity)) {
						activity.showInviteFeature();
					}
				}
			}).create();

			// The checks run each time the dialog is shown, so the people-invited count is read
			// from the sync data at that moment.
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// without invite reward data the "Invite Now" button is disabled
					if (!isInviteRewardAvailable) {
						Button neutralButton = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
						if (neutralButton != null) {
							neutralButton.setEnabled(false);
						}
					}

					// the history button is disabled when nobody was invited and no reward data is available
					final boolean isInviteDataAvailable =
							(activity.getUserDevice().getSyncData().getPeopleInvitedInt() > 0 || isInviteRewardAvailable);
					// For example, 0 people invited and an empty amount disable both Invite Now
					// and history. 2 invited with an empty amount disable only Invite Now. A
					// non-empty amount leaves both enabled.
					if (!isInviteDataAvailable) {
						Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						if (positiveButton != null) {
							positiveButton.setEnabled(false);
						}
					}
				}
			});
			alertDialog.show();
		}
	}
	
	// sets up custom view for the invite alert dialog
	private static View setupCustomView(final EMCoreActivity context, final boolean isInviteAppInstalled,
			final boolean isInviteRewardAvailable, final String inviteRewardAmount)
	{
		final LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent and not attached, because the dialog adopts the view through
		// setView.
		final View view =  inflater.inflate(R.layout.invite_popup, null, false);
		
		final View rewardRow = view.findViewById(R.id.invite_reward_row);
		if (isInviteRewardAvailable) {
			
			rewardRow.setVisibility(View.VISIBLE);
			final TextView tvRewardValue = (TextView) view.findViewById(R.id.reward_value);
			tvRewardValue.setText(inviteRewardAmount);
		}
		else {
			rewardRow.setVisibility(View.GONE);
		}
		
		// The "check later" text is visible exactly when the reward row is hidden, so one of the
		// two always shows.
		final TextView tvCheckLater = (TextView) view.findViewById(R.id.check_later);
		if (isInviteRewardAvailable) {
			tvCheckLater.setVisibility(View.GONE);
		}
		else {
			tvCheckLater.setVisibility(View.VISIBLE);
			tvCheckLater.setText(R.string.invite_not_available);
		}		
		
		return view;
	}
}
