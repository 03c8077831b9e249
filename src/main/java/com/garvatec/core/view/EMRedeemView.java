/*
 * Fills the redemption confirmation screen for the activity's current retailer and product. It
 * shows the point cost, a product description, phone details that depend on the reward mode, the
 * current balance and any saved email. Layout and wording split first on airtime mode, and then,
 * within airtime mode, on whether the retailer is the PLN voucher and on the reward mode. The
 * Finish button only forwards to onRedeemFinish on the listener.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMButtonInterface;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.util.EMMasterUtil;

public class EMRedeemView extends EMView {

	private EMButtonInterface buttonListener;
	
	public EMRedeemView(EMCoreActivity activity, EMButtonInterface buttonListener, Bundle args) {
		super(activity, args);
		this.buttonListener = buttonListener;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {

		// The point cost is the dollar price times 100, rounded to the nearest whole number. A
		// priceInDollars of "2.50" gives 250.0, which is 250 points, while "0.199" gives 19.9,
		// which rounds to 20.
		Double costInCurrency = Double.parseDouble(activity
				.getCurrentRetailerProduct().priceInDollars) * 100;
		int costInCurrencyInt = (int) Math.round(costInCurrency);

		String costInCurrencyStr = activity.getResources().getString(
				R.string.meter_points_required)
				+ ": "
				+ costInCurrencyInt
				+ " Meter Points";

		int rewardMode = activity.getUserDevice().getRewardModeInt();
		boolean isPlnRetailer = activity.getCurrentRetailer().retailerName.equals("PLN Prepaid Electricity Voucher");
		
		String product;
	    // choose the xml layout file depending on reward mode
		if (activity.getUserDevice().isAirtimeMode()) {
			// The PLN layout takes precedence over the multi layout and is considered only in
			// airtime mode.
			if (isPlnRetailer) {
				activity.setContentView(R.layout.redeem_layout_at_pln);
			} else if (rewardMode == EMRewardMode.REWARD_MODE_AT_MULTI) {
				activity.setContentView(R.layout.redeem_layout_at_multi);
			} else {
				activity.setContentView(R.layout.redeem_layout_at);
			}

			// In airtime mode the product line shows only the denomination. Otherwise it adds the
			// country's currency symbol, the retailer name and a gift card suffix.
			product = activity.getCurrentRetailerProduct().denominationInDollars;
			product = activity.getResources().getString(R.string.your_gift_card_at) + " " + product;
		} else {
			activity.setContentView(R.layout.redeem_layout);
			
			String currencySymbol = EMMasterUtil.getCurrencySymbolByCountry(activity.getUserDevice().getCountryCode());
			
			product = currencySymbol + activity.getCurrentRetailerProduct().denominationInDollars + " " + activity.getCurrentRetailer().retailerName + " " + activity.getResources().getString(R.string.gift_card);
			product = activity.getResources().getString(R.string.your_gift_card) + " " + product;
		}

		((TextView) activity.findViewById(R.id.redeem_product)).setText(product);

		// Multi mode shows the retailer's calling code, single AT mode shows the user's stored
		// phone number, and all other modes leave both fields unchanged.
		if (rewardMode == EMRewardMode.REWARD_MODE_AT_MULTI) {
			// display the retailer calling code
			String phoneNumber = "+" + activity.getCurrentRetailer().callingCode;
			((TextView) activity.findViewById(R.id.calling_code))
					.setText(phoneNumber);
		} else if (rewardMode == EMRewardMode.REWARD_MODE_AT) {
			// display the user phone number
			String phoneNumber = activity.getResources().getString(R.string.your_phone_number)
					+ activity.getUserDevice().getPhoneNumber();
			((TextView) activity.findViewById(R.id.phone_number)).setText(phoneNumber);
		}

		((TextView) activity.findViewById(R.id.redeem_currency_required))
				.setText(costInCurrencyStr);

		// The balance shows "0" when the device holds no balance string.
		String balanceString = "0";
		if (!TextUtils
				.isEmpty(activity.getUserDevice().getBalanceInCurrency())) {
			balanceString = activity.getUserDevice().getBalanceInCurrency();
		}
		((TextView) activity.findViewById(R.id.redeem_currency_balance))
				.setText(activity.getResources()
						.getString(R.string.current_balance)
						 + ": "+ balanceString + " Meter Points");

		TextView emailView = (TextView) activity.findViewById(R.id.email);
		// The email field keeps its layout default unless the device holds a non-empty email.
		if (!TextUtils.isEmpty(activity.getUserDevice().getEmail()))
			emailView.setText(activity.getUserDevice().getEmail());

		// finish button
		Button finishButton = (Button) activity
				.findViewById(R.id.finish_button);

		finishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(buttonListener != null)
					buttonListener.onRedeemFinish();
			}
		});
	}

}
