/*
 * Fills history rows with a transaction's date, type label, status and amount. Every call fetches
 * the list afresh from the activity's user device, so the count and items follow the device's
 * current history without caching. The type label tries a German, then a Burmese, then a Japanese
 * string for a key built from the type, and falls back to the raw type string.
 */
package com.garvatec.core.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTTransaction;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;

import java.util.List;

public class EMHistoryAdapter extends BaseAdapter {


	private EMCoreActivity activity;

	public EMHistoryAdapter(EMCoreActivity activity) {
		this.activity = activity;
	}

	@NonNull
	private List<EMTTransaction> getHistory() {
		// Marked non-null, so the device is expected to return an empty list rather than null when
		// there is no history.
		return activity.getUserDevice().getHistory();
	}

	@Override
	public int getCount() {
		return getHistory().size();
	}

	@Override
	public EMTTransaction getItem(int position) {
		return getHistory().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		// All rows share the single layout, so every position reports view type 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater == null)
				return null;
			rowView = inflater.inflate(R.layout.history_row_layout, parent, false);
		}
		EMCoreUserDevice userDevice = activity.getUserDevice();
		EMTTransaction trans = getHistory().get(position);

		TextView transDate = (TextView) rowView.findViewById(R.id.trans_date);
		transDate.setText(trans.transDate);

		// The lookup key is the type string with a suffix, so a type string "X" becomes
		// "X_short_text".
		String transTypeName = userDevice.getTransTypeString(trans) + "_short_text";


		String germanText = EMMasterUtil.getGermanString(activity, transTypeName);
		String burmeseText = EMMasterUtil.getBurmeseString(activity, transTypeName);
		String japaneseText = EMMasterUtil.getJapaneseString(activity, transTypeName);

		// The first non-null lookup wins, so a German string takes precedence even when Burmese or
		// Japanese strings also exist.
		String transTypeNameText = null;
		if (germanText != null) {
			transTypeNameText = germanText;
		} else if (burmeseText != null) {
			transTypeNameText = burmeseText;
		} else if (japaneseText != null) {
			transTypeNameText = japaneseText;
		} else {
			transTypeNameText = userDevice.getTransTypeString(trans);
		}

		TextView rewardName = (TextView) rowView.findViewById(R.id.trans_type_name);
		rewardName.setText(transTypeNameText);

		TextView transStatusName = (TextView) rowView.findViewById(R.id.trans_status_type_name);
		transStatusName.setText(trans.transStatusTypeName);

		TextView amountInCurrency = (TextView) rowView.findViewById(R.id.amount_in_currency);
		amountInCurrency.setText(trans.amountInCurrency);
		return rowView;
	}
}
