/*
 * Lists help entries through EMHelpAdapter and opens a screen for the tapped one. Three entries,
 * recognised by their question text, open email support, terms of service or quick help. Any other
 * entry opens EMHelpTopicView at the same index.
 */
package com.garvatec.core.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.adapter.EMHelpAdapter;

public class EMHelpTopicsView extends EMView {

	public EMHelpTopicsView(EMCoreActivity aActivity, Bundle aArgs) {
		super(aActivity, aArgs);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.help_layout);

		ListView helpView = (ListView) activity.findViewById(R.id.help_items);
		helpView.setAdapter(new EMHelpAdapter(activity));
		helpView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				handleItemClick(position);
			}

		});
	}

	private void handleItemClick(int aPosition) {
		Resources resources = activity.getResources();
		String[] helpQuestions = resources.getStringArray(R.array.help_questions);
		String[] helpAnswers = resources.getStringArray(R.array.help_answers);

		EMView view = null;

		// Matching uses the localized question text, so a question must equal the matching string
		// resource exactly to be routed to its special view.
		if (helpQuestions[aPosition].equals(resources.getString(R.string.email_customer_support))) {

			view = new EMEmailSupportView(activity, null);

		} else if (helpQuestions[aPosition].equals(resources.getString(R.string.tos_title))) {

			view = new EMTOSView(activity, new Bundle());

		} else if (helpQuestions[aPosition].equals(resources.getString(R.string.get_quick_help))) {

			view = new EMGetQuickHelpView(activity, null);

		} else if (aPosition < helpAnswers.length) {

			Bundle args = new Bundle();
			args.putInt("HELP_TOPIC_IDX", aPosition);
			view = new EMHelpTopicView(activity, args);
		}

		if (view != null) {

			view.show();
		}
	}

}
