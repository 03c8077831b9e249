/*
 * Builds a support request form with a topic spinner, an email field prefilled from the user
 * device and a security code check. The spinner only records the chosen position.
 * handleButtonClick then validates the topic, the email and the code in that order, and passes the
 * topic code and email to the activity's onHandleSupportRequest.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.util.EMMasterUtil;

public class EMGetQuickHelpView extends EMView {

	/**
	 * Spinner position, used directly as an index into customer_support_topic_codes, so the
	 * spinner entries and that array must be in the same order; it stays 0 until a selection event
	 * arrives.
	 */
	private int customerSupportTopicIdx = 0;

	public EMGetQuickHelpView(EMCoreActivity aActivity, Bundle aArgs) {
		super(aActivity, aArgs);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.contact_support_layout);

		Spinner topicsSpinner = (Spinner) activity.findViewById(R.id.customer_support_topics);
		topicsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				customerSupportTopicIdx = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		TextView emailView = (TextView) activity.findViewById(R.id.email);
		emailView.setText(activity.getUserDevice().getEmail());

		Button btn = (Button) activity.findViewById(R.id.send_support_request_button);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleButtonClick();
			}
		});
	}

	public void handleButtonClick() {
		if (EMMasterUtil.isValidActivity(activity)) {

			String[] topicCodes = activity.getResources().getStringArray(R.array.customer_support_topic_codes);
			String topicCode = topicCodes[customerSupportTopicIdx];
			String msg = "";

			// Each failed check stores its user-facing text in msg and then throws; the catch
			// shows that text, or a generic failure message if msg is still empty because
			// something else threw.
			try {
				if (topicCode.equals("NOTHING_SELECTED")) {
					msg = activity.getResources().getString(R.string.please_choose_topic);
					throw new EMException("topic required");
				}

				String email = ((TextView) activity.findViewById(R.id.email)).getText().toString();
				if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					msg = activity.getResources().getString(R.string.email_not_valid);
					throw new Exception("invalid email");
				}

				String code = ((TextView) activity.findViewById(R.id.security_code_text)).getText().toString();
				if (TextUtils.isEmpty(code)) {
					msg = activity.getResources().getString(R.string.security_code_is_required);
					throw new Exception("security code missing");
				}
				EMSecurityCodeView codeView = (EMSecurityCodeView) activity.findViewById(R.id.security_code_view);

				// The typed code is checked by the EMSecurityCodeView on screen, and only a match
				// lets the request go out.
				if (!codeView.match(code)) {
					msg = activity.getResources().getString(R.string.security_code_did_not_match);
					throw new Exception("security code invalid");
				}
				// Reached only when all four checks pass; an exception thrown from here on also
				// lands in the catch and shows the generic message.
				activity.onHandleSupportRequest(topicCode, email);
			} catch (Exception e) {
				if (TextUtils.isEmpty(msg)) {
					msg = activity.getResources().getString(R.string.customer_support_not_working);
				}
				EMMasterUtil.showMessage(activity, msg);
			}
		}
	}

}
