/*
 * Shows the details of one history transaction from the values in its args Bundle: id, date,
 * status, amount, a localized type name and a details block with notes for pending or canceled
 * transactions. Any exception, including missing args, makes it show a details-not-available
 * message instead.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMMasterUtil;

public class EMHistoryItemView extends EMView {

	public EMHistoryItemView(EMCoreActivity aActivity, Bundle aArgs) {
		super(aActivity, aArgs);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {

		activity.setContentView(R.layout.history_item_details);

		try {
			// Without args none of the fields can be filled, so this jumps straight to the catch
			// and its message.
			if (args == null) {
				throw new Exception("arguments missing is missing");
			}

			((TextView) activity.findViewById(R.id.transId)).setText("" + activity.getResources().getString(R.string.transaction_id) + ": "
					+ args.getString("TRANS_ID"));
			((TextView) activity.findViewById(R.id.transDate)).setText(activity.getResources().getString(R.string.date)
					+ ": " + args.getString("TRANS_DATE"));
			((TextView) activity.findViewById(R.id.transStatusTypeName)).setText("" + activity.getResources().getString(R.string.status) + ": "
					+ args.getString("STATUS_TYPE_NAME"));
			((TextView) activity.findViewById(R.id.amountInCurrency)).setText("" + activity.getResources().getString(R.string.amount) + ": "
					+ args.getString("AMOUNT_IN_CURRENCY") + " Meter Points");

			//If a German, Burmese or Japanese text is available in the resources, use it 
			//if not, revert to the default
			
			String transTypeName = args.getString("TRANS_TYPE_NAME") + "_short_text";
			// The lookup key is the type name plus "_short_text", so a type X is looked up as
			// X_short_text in each language.
			String germanStr = EMMasterUtil.getGermanString(activity, transTypeName);
			String burmeseStr = EMMasterUtil.getBurmeseString(activity, transTypeName);
			String japanStr = EMMasterUtil.getJapaneseString(activity, transTypeName);
			String nameText = null;
			
			// The first non-null text wins, in the order German, Burmese, Japanese; if none is
			// found, the raw TRANS_TYPE_NAME is shown.
			if (germanStr != null) {
				nameText = germanStr;
			}
			else if (burmeseStr != null) {
				nameText = burmeseStr;
			}
			else if (japanStr != null) {
				nameText = japanStr;
			}
			else {
				nameText = args.getString("TRANS_TYPE_NAME");
			}

			((TextView) activity.findViewById(R.id.transTypeName)).setText("" + nameText);
			// Defaults to an empty string when the key is absent, so the appends below always
			// start from a string.
			String detailsDisplay = args.getString("DETAILS_DISPLAY", "");
			String transStatusTypeName = args.getString("STATUS_TYPE_NAME");
			
			// For a PENDING status with details "abc", the text becomes "abc", a blank line, then
			// the pending note; with no details it is just the note. CANCELED works the same way
			// with its own note.
			if (!TextUtils.isEmpty(transStatusTypeName) && transStatusTypeName.equals("PENDING")) {
				if (!TextUtils.isEmpty(detailsDisplay)) {
					detailsDisplay += "\n\n";
				}
				detailsDisplay += activity.getResources().getString(R.string.transaction_pending);
			}
			if (!TextUtils.isEmpty(transStatusTypeName) && transStatusTypeName.equals("CANCELED")) {
				if (!TextUtils.isEmpty(detailsDisplay)) {
					detailsDisplay += "\n\n";
				}
				detailsDisplay += activity.getResources().getString(R.string.transaction_canceled);
			}
			// When any text remains, it is shown under the additional-info heading followed by a
			// blank line; otherwise the field is cleared.
			if (!TextUtils.isEmpty(detailsDisplay)) {
				String summaryText = activity.getResources().getString(R.string.additional_info);
				((TextView) activity.findViewById(R.id.detailsDisplay)).setText(summaryText + ":" + "\n\n" + detailsDisplay);
			} else {
				((TextView) activity.findViewById(R.id.detailsDisplay)).setText("");
			}
			
		} catch (Exception e) {
			EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.transaction_details_not_available));
		}
	}
}
