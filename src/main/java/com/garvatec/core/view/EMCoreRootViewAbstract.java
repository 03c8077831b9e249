/*
 * Runs a three-tab root screen on the support action bar. The tabs are built once from the
 * tab_labels array, with this object as their listener, and each tab selection replaces the
 * activity's content with the home, rewards or history screen. The home screen is built in two
 * steps. The subclass's showHomeView sets the layout first, and then the buttons found in it are
 * wired to the activity's handlers. Two fields carry state between calls: hasActionBar, which
 * records that the tabs exist, and currentTabPos, which records the last tab selected.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.adapter.EMHistoryAdapter;
import com.garvatec.core.adapter.EMRewardsAdapter;
import com.garvatec.core.dialog.EMInviteInfoDialog;
import com.garvatec.core.model.EMTTransaction;
import com.garvatec.core.util.EMMasterUtil;

import java.util.List;

public abstract class EMCoreRootViewAbstract extends EMView implements ActionBar.TabListener
{
	/**
	 * Set true after tabs are built, so later shows only restore tab mode instead of adding a
	 * second set of tabs.
	 */
	protected boolean hasActionBar = false;
	/**
	 * Last selected tab index, which showMainView restores.
	 */
	protected int currentTabPos = 0;

	public EMCoreRootViewAbstract(EMCoreActivity activity, Bundle args)
	{
		super(activity, args);
	}

	@Override
	protected String getMenuAction()
	{
		return "MENU_ACTION_HELP";
	}

	@Override
	public void doShow()
	{
		// The first show only builds the tabs; later shows switch back to tab mode and select the
		// remembered position.
		if (!hasActionBar)
			initActionBar();
		else
			showMainView();
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
		this.currentTabPos = tab.getPosition();
		// The position is stored even when it is not 0, 1 or 2, but only those three positions
		// change the screen.
		switch (this.currentTabPos)
		{
			case 0:
				showHomeViewDefault();
				break;
			case 1:
				showRewardsView();
				break;
			case 2:
				showHistoryView();
				break;
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction)
	{
	}

	protected void showMainView()
	{
		showActionBar();
		// Assumes the tabs already exist, which holds only after initActionBar has run, as doShow
		// ensures.
		activity.getSupportActionBar().setSelectedNavigationItem(currentTabPos);
	}

	protected void showActionBar()
	{
		activity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	@Override
	protected boolean hideActionBar()
	{
		return false;
	}

	public void initActionBar()
	{
		if (!hasActionBar)
		{
			showActionBar();

			String[] tabLabels = activity.getResources().getStringArray(R.array.tab_labels);
			
			// Removes any tabs already on the shared action bar before adding this view's tabs.
			activity.getSupportActionBar().removeAllTabs();
			for (int i = 0; i < tabLabels.length; ++i)
			{
				ActionBar.Tab tab = activity.getSupportActionBar().newTab();
				tab.setText(tabLabels[i]);
				tab.setTabListener(this);
				activity.getSupportActionBar().addTab(tab);
			}

			this.hasActionBar = true;
		}
	}

	public void showHomeViewDefault()
	{
		// Must come first: the subclass sets the content view here, and every lookup below
		// searches that layout.
		showHomeView();

		// Redeem onClick
		Button redeemButton = (Button) activity.findViewById(R.id.redeemButton);
		if (redeemButton != null)
			redeemButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (activity != null)
						activity.onHandleRedeem();
				}
			});
		
		// Start/Stop onClick
		try
		{
			// The NoSuchFieldError catch covers resource classes without this id, so a missing
			// agent button skips only this block and the refresh and invite setup still run.
			ImageButton agentButton = (ImageButton) activity.findViewById(R.id.agent_button);
			if (agentButton != null)
				agentButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (activity != null)
							activity.onHandleAgent();
					}
				});
			// Shows the stop icon while the agent is enabled and the play icon otherwise,
			// refreshed each time the home tab is built.
			setAgentButton();
		}
		catch (NoSuchFieldError ex)
		{
		}
		
		// Refresh onClick
		try
		{
			// Guarded the same way as the agent button, so a missing sync_button id skips only the
			// refresh wiring.
			ImageButton refreshButton = (ImageButton) activity.findViewById(R.id.sync_button);
			if (refreshButton != null)
			{
				refreshButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (activity != null)
							activity.onHandleRefresh();
					}
				});
			}
		}
		catch (NoSuchFieldError ex)
		{
		}

		try
		{
			// Invite link
			View inviteRow = activity.findViewById(R.id.llInviteRow);
			if (inviteRow != null)
			{
				// show row if peopleInvited > 0 OR isInviteAvailable
				boolean shouldShowInviteRow = false;
				if (activity.getUserDevice().getSyncData().getPeopleInvitedInt() > 0
						|| activity.getUserDevice().isInviteAvailable())
					shouldShowInviteRow = true;
				
				if (shouldShowInviteRow)
					inviteRow.setVisibility(View.VISIBLE);
				else
					inviteRow.setVisibility(View.GONE);
			}		
			
			Button inviteButton = (Button)activity.findViewById(R.id.invite_button);
			// No null check here; if the layout lacks invite_button, the NullPointerException is
			// caught below, the listener is skipped, and the row visibility set above is kept.
			inviteButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (activity != null)
						EMInviteInfoDialog.showInvitePopup(activity);
				}
			});
		}
		catch (NoSuchFieldError | NullPointerException ex)
		{
		}
	}
	
	abstract protected void showHomeView();
	
	protected void setAgentButton() throws NoSuchFieldError
	{
		ImageButton agentButton = (ImageButton)activity.findViewById(R.id.agent_button);
		if (agentButton != null)
		{
			if (EMMasterUtil.getAgentEnabled(activity))
				agentButton.setImageResource(R.drawable.ic_action_stop);
			else
				agentButton.setImageResource(R.drawable.ic_action_play);
		}
	}
	
	public void showRewardsView()
	{
		// Replaces the whole content view, so any views from the home tab are gone after this
		// call.
		activity.setContentView(R.layout.rewards_layout);

		final ListView rewardsView = (ListView) activity.findViewById(R.id.reward_items);
		final EMRewardsAdapter rewardsAdapter = new EMRewardsAdapter(activity);
		rewardsView.setAdapter(rewardsAdapter);
		rewardsView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
			{
				Bundle args = new Bundle();
				// The tapped item's id is read from the adapter at click time and handed to
				// EMRewardDescView under the REWARD_ITEM_ID key.
				args.putString("REWARD_ITEM_ID", rewardsAdapter.getItem(position).id);
				new EMRewardDescView(activity, args).show();
			}
		});
	}

	public void showHistoryView()
	{
		activity.setContentView(R.layout.history_layout);

		final ListView historyView = (ListView) activity.findViewById(R.id.history_items);
		historyView.setAdapter(new EMHistoryAdapter(activity));
		historyView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				try
				{
					// The position is used directly as an index into getHistory(), so the rows are
					// expected to follow that list's order.
					List<EMTTransaction> history = activity.getUserDevice().getHistory();
					// An empty list, an out-of-range position or a null entry all end in the catch
					// below, which shows the same "unable to show" message.
					if (history.size() == 0)
						throw new Exception("history is null");
					
					EMTTransaction trans = history.get(position);
					if (trans == null)
						throw new Exception("trans is null");
					
					Bundle args = new Bundle();
					args.putString("TRANS_ID", trans.transId);
					args.putString("TRANS_DATE", trans.transDate);
					args.putString("STATUS_TYPE_NAME", trans.transStatusTypeName);
					args.putString("AMOUNT_IN_CURRENCY", trans.amountInCurrency);
					// The type name and details text are computed by the user device from the
					// transaction, not stored on it.
					args.putString("TRANS_TYPE_NAME", activity.getUserDevice().getTransTypeString(trans));
					args.putString("DETAILS_DISPLAY", activity.getUserDevice().getTransDetailsDisplay(trans));
					new EMHistoryItemView(activity, args).show();
				}
				catch (Exception ex)
				{
					EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.unable_to_show_history_item));
				}
			}
		});
	}
}
