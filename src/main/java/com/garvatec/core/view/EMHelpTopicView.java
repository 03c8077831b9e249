/*
 * Shows one question and its answer, taken at the same index from two string-array resources.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

public class EMHelpTopicView extends EMView {

	private int helpQuesResId;
	private int helpAnsResId;

	/**
	 * The default arrays are the same ones EMHelpTopicsView indexes, so a list position from there
	 * maps straight to an entry here.
	 */
	public EMHelpTopicView(EMCoreActivity aActivity, Bundle aArgs) {
		super(aActivity, aArgs);
		helpQuesResId = R.array.help_questions;
		helpAnsResId = R.array.help_answers;
	}

	public EMHelpTopicView(EMCoreActivity aActivity, Bundle aArgs, int aHelpQuesRes, int aHelpAnsRes) {
		super(aActivity, aArgs);
		helpQuesResId = aHelpQuesRes;
		helpAnsResId = aHelpAnsRes;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.help_topic_layout);

		String[] helpQuestions = activity.getResources().getStringArray(helpQuesResId);
		String[] helpAnswers = activity.getResources().getStringArray(helpAnsResId);

		// With no args, or no HELP_TOPIC_IDX key, the first topic is shown, because Bundle.getInt
		// returns 0 for a missing key; the index must be valid in both arrays.
		int position = 0;
		if (args != null) {
			position = args.getInt("HELP_TOPIC_IDX");
		}

		((TextView) activity.findViewById(R.id.help_question_text)).setText(helpQuestions[position]);
		((TextView) activity.findViewById(R.id.help_answer_text)).setText(helpAnswers[position]);
	}

}
