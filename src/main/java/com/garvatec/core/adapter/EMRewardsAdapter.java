/*
 * Lists the device's visible action items with a localized name and an amount. The items are read
 * once, on first use, and hidden ones are dropped. The result is then cached for the adapter's
 * lifetime, so later changes on the device show only in a new adapter. The name tries German, then
 * Burmese, then Japanese strings for a key built from the short text, and falls back to the short
 * text itself.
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
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;

import java.util.ArrayList;
import java.util.List;

public class EMRewardsAdapter extends BaseAdapter {

	private EMCoreActivity activity;

	public EMRewardsAdapter(EMCoreActivity activity) {
		this.activity = activity;
	}

	/**
	 * Lazily filled cache of visible items; null until getActionItems first runs.
	 */
	private List<EMTActionItem> mActionItems;

	@NonNull
	private List<EMTActionItem> getActionItems() {
		if (mActionItems == null) {
			EMCoreUserDevice userDevice = activity.getUserDevice();
			mActionItems = filterHiddenItemsFromActionItems(userDevice.getActionItems());
		}
		return mActionItems;
	}

	/**
	 * Always returns a new list; a null input gives an empty list. An item is hidden only when
	 * isHidden equals "true" in any case, so "TRUE" hides it while null or "yes" keeps it.
	 */
	@NonNull
	public static List<EMTActionItem> filterHiddenItemsFromActionItems(List<EMTActionItem> aActionItems) {
		List<EMTActionItem> actionItems = new ArrayList<EMTActionItem>();
		if(aActionItems == null) return actionItems ;
		for (EMTActionItem actionItem : aActionItems) {
			boolean isItemHidden = actionItem.isHidden != null && actionItem.isHidden.equalsIgnoreCase("true");
			if(isItemHidden == false) {
				actionItems.add(actionItem);
			}
		}
		return actionItems;
	}


	@Override
	public int getCount() {
		return getActionItems().size();
	}

	@Override
	public EMTActionItem getItem(int position) {
		return getActionItems().get(position);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (inflater == null)
				return null;
			rowView = inflater.inflate(R.layout.reward_row_layout, parent, false);
		}

		EMTActionItem actionItem = getActionItems().get(position);

		// A null entry in the cached list yields no row view.
		if (actionItem == null) {
			return null;
		}

		{

			// For a short text "X" the lookup key becomes "X_short_text".
			String rewardShortText = actionItem.shortText + "_short_text";
			String germanText = EMMasterUtil.getGermanString(activity, rewardShortText);
			String burmeseText = EMMasterUtil.getBurmeseString(activity, rewardShortText);
			String japaneseText = EMMasterUtil.getJapaneseString(activity, rewardShortText);
			String rewardText = null;
			// The first non-null localized string wins, in the order German, Burmese, Japanese.
			if (germanText != null) {
				rewardText = germanText;
			} else if (burmeseText != null) {
				rewardText = burmeseText;
			} else if (japaneseText != null) {
				rewardText = japaneseText;
			} else {
				rewardText = actionItem.shortText;
			}

			TextView rewardName = (TextView) rowView.findViewById(R.id.reward_name);
			rewardName.setText(rewardText);

			TextView amountInCurrency = (TextView) rowView.findViewById(R.id.amount_in_currency);
			amountInCurrency.setText(actionItem.amountInCurrency);
		}

		return rowView;
	}

}
