/*
 * Builds the gift card choice screen and reports the user's press of Next to an optional handler.
 * The reward mode picks the layout and the prompt text, and the survey count line is filled in. A
 * retailer spinner is then filled from the device catalog. Spinner selections are stored on the
 * activity with setCurrentRetailer, so the handler reads the choice from there rather than from
 * this view.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.model.EMTRetailer;

import java.util.List;

public class EMChooseGiftCardView extends EMView
{
	public interface EMChooseGiftCardHandler
	{
		void onHandleChooseGiftCard();
	}

	/**
	 * May be null, in which case pressing Next does nothing.
	 */
	private EMChooseGiftCardHandler giftCardListener = null;

	public EMChooseGiftCardView(EMCoreActivity activity, Bundle args, EMChooseGiftCardHandler giftCardListener)
	{
		super(activity, args);
		this.giftCardListener = giftCardListener;
	}

	@Override
	protected String getMenuAction()
	{
		return "MENU_ACTION_HELP";
	}

	@Override
	public void doShow()
	{
		showGiftCardView();
	}

	private void showGiftCardView()
	{
		// Only REWARD_MODE_GC gets gift_card_layout; every other mode value falls through to
		// gift_card_layout_at.
		int rewardMode = activity.getUserDevice().getRewardModeInt();
		if (rewardMode == EMRewardMode.REWARD_MODE_GC)
			activity.setContentView(R.layout.gift_card_layout);
		else
			activity.setContentView(R.layout.gift_card_layout_at);
		
		// Must run after setContentView, because it looks up textViewNumSurveys in the layout just
		// set.
		setNumSurveysText();

		Button btn = (Button) activity.findViewById(R.id.buttonNext);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (EMChooseGiftCardView.this.giftCardListener != null)
					EMChooseGiftCardView.this.giftCardListener.onHandleChooseGiftCard();
			}
		});

		// Cleared so a retailer chosen on an earlier screen is not kept while the spinner shows
		// its prompt row.
		activity.setCurrentRetailer(null);
		Spinner retailerSpinner = (Spinner) activity.findViewById(R.id.retailer_spinner);
		ArrayAdapter<String> retailerSpinnerAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item);
		retailerSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		retailerSpinner.setAdapter(retailerSpinnerAdapter);

		List<EMTRetailer> catalog = activity.getUserDevice().getCatalog();

		if (rewardMode == EMRewardMode.REWARD_MODE_GC)
			retailerSpinnerAdapter.add(activity.getResources().getString(R.string.choose_gift_card));
		else
			retailerSpinnerAdapter.add(activity.getResources().getString(R.string.choose_gift_card_at));

		if (catalog != null && catalog.size() > 0)
			for (int i = 0; i < catalog.size(); ++i)
			{
				EMTRetailer retailer = catalog.get(i);
				// Each row is labelled with the denomination of the retailer's first product, not
				// its name, so every retailer needs at least one product.
				retailerSpinnerAdapter.add(retailer.retailerProducts.get(0).denominationInDollars);
			}

		retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				if (pos == 0)
					activity.setCurrentRetailer(null);
				else
				{
					// Row 0 is the prompt, so rows are shifted by one; for example, pos 3 selects
					// catalog.get(2), read again from the device at selection time.
					int retailerIdx = pos - 1;
					List<EMTRetailer> catalog = activity.getUserDevice().getCatalog();
					activity.setCurrentRetailer(catalog.get(retailerIdx));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}
		
	private void setNumSurveysText()
	{
		// The plural string gets the count as a format argument and the singular one does not, so
		// a count of zero uses the plural form.
		int numSurveys = activity.getUserDevice().getActionItems().size();
		TextView tvNumSurveys = (TextView) activity.findViewById(R.id.textViewNumSurveys);
		String text;
		if (numSurveys == 1)
			text = activity.getString(R.string.num_surveys_available_singular);
		else
			text = activity.getString(R.string.num_surveys_available_plural, numSurveys);
		tvNumSurveys.setText(text);
	}
}
