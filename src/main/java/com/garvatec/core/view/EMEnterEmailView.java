/*
 * Collects an email address, and in the two AT reward modes also a phone number, then hands them
 * to the supplied EMButtonInterface. doShow picks the layout from the device's reward mode.
 * setupAt and setupGc inflate that layout, prefill fields from the user device and send both the
 * Next button and the email field's editor action to doneHandler. doneHandler validates whichever
 * fields were set up and only then calls onHandleEnterEmail.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMButtonInterface;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.util.EMMasterUtil;

/**
 * This class displays the view that lets the user enter an email address
 * and, depending on the reward mode, a phone number
 *
 */
public class EMEnterEmailView extends EMView implements TextView.OnEditorActionListener {

	/**
	 * Receives the validated email and phone number; when it is null, doneHandler still validates
	 * but reports nothing.
	 */
	private EMButtonInterface listener;
	private EditText etEmail;
	/**
	 * Only setupAt assigns this; while it is null, doneHandler skips the phone check and passes a
	 * null phone number.
	 */
	private EditText etPhone;

	public EMEnterEmailView(EMCoreActivity aActivity, Bundle aArgs, EMButtonInterface aListener) {
		super(aActivity, aArgs);
		listener = aListener;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		// REWARD_MODE_AT_MULTI and REWARD_MODE_AT both get the layout with a phone field; every
		// other mode value gets the email-only layout.
		int incentiveMode = activity.getUserDevice().getRewardModeInt();
		if (incentiveMode == EMRewardMode.REWARD_MODE_AT_MULTI) {
			setupAt();
		}
		else if (incentiveMode == EMRewardMode.REWARD_MODE_AT) {
			setupAt(); 
		}
		else {
			setupGc();
		}
	}
	
	private void setupGc() {

		activity.setContentView(R.layout.email_layout);

		etEmail = (EditText) activity.findViewById(R.id.email);
		if (activity.getUserDevice() != null) {
			if (activity.getUserDevice().getEmail() != null) {
				etEmail.setText(activity.getUserDevice().getEmail());
			}
		}
		etEmail.setOnEditorActionListener(this);

		Button btn = (Button) activity.findViewById(R.id.buttonNext);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doneHandler();
			}

		});
	}

	
	private void setupAt() {

		activity.setContentView(R.layout.email_layout_at);

		etEmail = (EditText) activity.findViewById(R.id.email);
		etPhone = (EditText) activity.findViewById(R.id.phone_number);

		// The retailer's calling code is shown with a leading plus, and the same code without the
		// plus is passed to the phone validation in doneHandler.
		String callingCode = "+" + activity.getCurrentRetailer().callingCode;
		TextView tvCallingCode = (TextView) activity.findViewById(R.id.calling_code);
		tvCallingCode.setText(callingCode);
		
		if (activity.getUserDevice() != null) {
			if (activity.getUserDevice().getEmail() != null) {
				etEmail.setText(activity.getUserDevice().getEmail());
			}
		}
		if (activity.getUserDevice() != null) {
			if (activity.getUserDevice().getPhoneNumber() != null) {
				etPhone.setText(activity.getUserDevice().getPhoneNumber());
			}
		}
		
		etEmail.setOnEditorActionListener(this);

		Button btn = (Button) activity.findViewById(R.id.buttonNext);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doneHandler();
			}

		});
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Stays -1 when no key event comes with the action, so then only the action id can trigger
		// submission.
		int keyCode = -1;
		if (event != null) {
			keyCode = event.getKeyCode();
		}
		// Returning true marks the action as handled by this listener; any other action or key
		// returns false.
		if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_NULL)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
			doneHandler();
			return true;
		} else {
			return false;
		}
	}

	
	private void doneHandler() {

		String phoneNumber = null;
		String email = null;

		// The email is checked before the phone, and a failed check returns at once, so the phone
		// is not validated and the listener is not called.
		if (etEmail != null) {
			email = etEmail.getText().toString();
			EMMasterUtil.hideKeyboard(activity, etEmail);
			
			// validate input
			if (!EMMasterUtil.isValidEmail(activity, email)) {
				return;
			}
		}

		if (etPhone != null) {
			
			phoneNumber = etPhone.getText().toString();
			String callingCode = activity.getCurrentRetailer().callingCode;
			
			// validate input
			if (!EMMasterUtil.isValidPhoneNumber(activity, phoneNumber, callingCode, null)) {
				return;
			}
		}

		// email stays null only when etEmail was never set up, so no callback can happen before
		// doShow has run.
		if ((listener != null) && (email != null)) {
			listener.onHandleEnterEmail(email, phoneNumber);
		}
	}

}
