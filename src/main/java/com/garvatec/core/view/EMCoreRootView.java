/*
 * Fills the home tab: it picks a status layout by reward mode, then shows agent state, balance and
 * earn rate, and builds the redemption spinners. There are two spinner flows. In REWARD_MODE_AT
 * with a non-empty catalog, the first catalog entry is preselected as the retailer and only its
 * products are offered. Otherwise a retailer spinner sets the current retailer, and each selection
 * rebuilds the product spinner for it. Both flows store their picks on the activity through
 * setCurrentRetailer and setCurrentRetailerProduct, which is where the chosen retailer and product
 * live for the rest of the activity.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.model.EMTRetailer;
import com.garvatec.core.model.EMTRetailerProduct;
import com.garvatec.core.util.EMMasterUtil;

import java.util.List;

public class EMCoreRootView extends EMCoreRootViewAbstract
{
	public EMCoreRootView(EMCoreActivity activity, Bundle args)
	{
		super(activity, args);
	}

	@Override public void showHomeView()
	{
		// Runs first because every later lookup searches the layout it sets.
		setStatusLayoutDefault();
		
		setAgentStatusText();

		((TextView) activity.findViewById(R.id.balance_in_currency)).setText(activity.getUserDevice()
				.getBalanceInCurrency());
		((TextView) activity.findViewById(R.id.earn_rate)).setText(activity.getUserDevice().getCurrencyPerDay()
				+ " " + activity.getResources().getString(R.string.meter_points_per_day));

		setRedemptionSpinnersDefault();
	}
	
	protected void setStatusLayoutDefault()
	{
		// AT and AT_MULTI each have their own layout; GC and any other value use status_layout.
		int rewardMode = activity.getUserDevice().getRewardModeInt();
		if (rewardMode == EMRewardMode.REWARD_MODE_AT)
			activity.setContentView(R.layout.status_layout_at);
		else if (rewardMode == EMRewardMode.REWARD_MODE_AT_MULTI)
			activity.setContentView(R.layout.status_layout_at_multi);
		else
			activity.setContentView(R.layout.status_layout);
	}
	
	protected void setRedemptionSpinnersDefault()
	{
		int rewardMode = activity.getUserDevice().getRewardModeInt();
		List<EMTRetailer> catalog = activity.getUserDevice().getCatalog();
		// In mode 1 only the first catalog entry is offered and it is preselected.
		if (rewardMode == EMRewardMode.REWARD_MODE_AT && !catalog.isEmpty())
		{
			// Sets the retailer for consistency, although updateOperatorProductsSpinner reads
			// catalog.get(0) itself and not the current retailer.
			activity.setCurrentRetailer(catalog.get(0));
			updateOperatorProductsSpinner();
		}
		else
		{
			// A NullPointerException here is swallowed, leaving the spinners unset; this happens,
			// for example, when the current layout has no retailer_spinner and findViewById
			// returns null.
			try
			{
				resetSpinners();
			}
			catch (NullPointerException ex)
			{
			}
		}
	}

	protected void resetSpinners()
	{
		// Cleared first so the stored retailer matches the prompt row the new adapter starts on.
		activity.setCurrentRetailer(null);
		Spinner retailerSpinner = (Spinner) activity.findViewById(R.id.retailer_spinner);
		ArrayAdapter<String> retailerSpinnerAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item);
		retailerSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		retailerSpinner.setAdapter(retailerSpinnerAdapter);

		List<EMTRetailer> catalog = activity.getUserDevice().getCatalog();

		int rewardMode = activity.getUserDevice().getRewardModeInt();
		// The prompt text follows the same three-way mode split as the layout; the retailer rows
		// below are labelled by retailerName.
		if (rewardMode == EMRewardMode.REWARD_MODE_AT)
			retailerSpinnerAdapter.add(activity.getString(R.string.choose_gift_card_at));
		else if (rewardMode == EMRewardMode.REWARD_MODE_AT_MULTI)
			retailerSpinnerAdapter.add(activity.getString(R.string.choose_gift_card_at_multi));
		else
			retailerSpinnerAdapter.add(activity.getString(R.string.choose_gift_card));

		if (catalog != null && catalog.size() > 0)
			for (int i = 0; i < catalog.size(); ++i)
			{
				EMTRetailer retailer = catalog.get(i);
				retailerSpinnerAdapter.add(retailer.retailerName);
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
					// Row 0 is the prompt, so pos 2 selects catalog.get(1), read again from the
					// device when the selection happens.
					int retailerIdx = pos - 1;
					List<EMTRetailer> catalog = activity.getUserDevice().getCatalog();
					activity.setCurrentRetailer(catalog.get(retailerIdx));
				}
				// Every selection, including a return to the prompt, rebuilds the product spinner,
				// which also clears the current product.
				updateRetailerProductSpinner();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// Builds the initial product spinner while no retailer is set, so it holds only the
		// "choose amount" row.
		updateRetailerProductSpinner();
	}

	protected void updateRetailerProductSpinner()
	{
		// Cleared because any product chosen earlier belongs to the retailer being replaced.
		activity.setCurrentRetailerProduct(null);
		Spinner retailerProductSpinner = (Spinner) activity.findViewById(R.id.product_spinner);
		ArrayAdapter<String> retailerProductSpinnerAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item);
		retailerProductSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		retailerProductSpinner.setAdapter(retailerProductSpinnerAdapter);

		retailerProductSpinnerAdapter.add(activity.getResources().getString(R.string.choose_amount));
		if (activity.getCurrentRetailer() != null && activity.getCurrentRetailer().retailerProducts != null
				&& activity.getCurrentRetailer().retailerProducts.size() > 0)
			for (int i = 0; i < activity.getCurrentRetailer().retailerProducts.size(); ++i)
			{
				EMTRetailerProduct retailerProduct = activity.getCurrentRetailer().retailerProducts.get(i);
				// The price string is parsed as dollars and scaled to points; for example, "4.99"
				// gives 498.99999999999994, which Math.round turns into 499, where a plain cast
				// would give 498.
				Double costInCurrency = Double.parseDouble(retailerProduct.priceInDollars) * 100;
				int costInCurrencyInt = (int) Math.round(costInCurrency);
				String amount = retailerProduct.denominationInDollars + " (" + costInCurrencyInt + " Meter Points)";
				// The country's currency symbol is prepended only outside airtime mode, so airtime
				// labels show just the denomination and points.
				if (!activity.getUserDevice().isAirtimeMode())
				{
					String symbol = EMMasterUtil.getCurrencySymbolByCountry(activity.getUserDevice().getCountryCode());
					amount = symbol + amount;
				}
				retailerProductSpinnerAdapter.add(amount);
			}

		retailerProductSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				if (pos == 0)
					activity.setCurrentRetailerProduct(null);
				else
				{
					int retailerProductIdx = pos - 1;
					// Row 0 is the prompt, so pos 2 selects the current retailer's product at
					// index 1, read when the selection happens.
					activity.setCurrentRetailerProduct(activity.getCurrentRetailer().retailerProducts
							.get(retailerProductIdx));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	public void updateOperatorProductsSpinner()
	{
		// Unlike updateRetailerProductSpinner, this does not clear the current product first, and
		// its labels never carry a currency symbol.
		Spinner operatorProductSpinner = (Spinner) activity.findViewById(R.id.product_spinner);
		ArrayAdapter<String> operatorProductSpinnerAdapter = new ArrayAdapter<String>(activity,
				android.R.layout.simple_spinner_item);
		operatorProductSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operatorProductSpinner.setAdapter(operatorProductSpinnerAdapter);

		operatorProductSpinnerAdapter.add(activity.getResources().getString(R.string.choose_amount));

		List<EMTRetailer> catalog = activity.getUserDevice().getCatalog();
		if (catalog != null && catalog.size() > 0)
		{
			// Only the first catalog entry is used as the operator; other entries are ignored.
			EMTRetailer operator = catalog.get(0);
			if (operator != null && operator.retailerProducts != null && operator.retailerProducts.size() > 0)
				for (int i = 0; i < operator.retailerProducts.size(); ++i)
				{
					EMTRetailerProduct operatorProduct = operator.retailerProducts.get(i);
					// Same points conversion as the retailer list: price × 100, rounded to the
					// nearest whole point.
					Double costInCurrency = Double.parseDouble(operatorProduct.priceInDollars) * 100;
					int costInCurrencyInt = (int) Math.round(costInCurrency);
					String amount = operatorProduct.denominationInDollars + " (" + costInCurrencyInt
							+ " Meter Points)";
					operatorProductSpinnerAdapter.add(amount);
				}
		}

		operatorProductSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				if (pos == 0)
					activity.setCurrentRetailerProduct(null);
				else
				{
					int retailerProductIdx = pos - 1;
					// Looks up catalog.get(0) again at selection time, so it relies on the catalog
					// still holding that operator at index 0.
					activity.setCurrentRetailerProduct(activity.getUserDevice().getCatalog().get(0).retailerProducts
							.get(retailerProductIdx));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
	}

	protected void setAgentStatusText()
	{
		TextView agentStatusText = (TextView)activity.findViewById(R.id.active_status);
		// Nothing is written when the current layout has no active_status view; the RUNNING and
		// STOPPED labels are fixed strings, not resources.
		if (agentStatusText != null)
		{
			if (EMMasterUtil.getAgentEnabled(activity))
				agentStatusText.setText("RUNNING");
			else
				agentStatusText.setText("STOPPED");
		}
	}
}
