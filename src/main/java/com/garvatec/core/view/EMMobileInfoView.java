/*
 * Builds the phone-number entry screen: it picks a layout from the reward mode and country, fills
 * an operator spinner from the user device, prefills the calling code and a normalized phone
 * number, and validates the input when Finish is pressed. The spinner listener writes the chosen
 * operator name into the shared EMCoreUserDevice, and mobileInfoPreHandler later reads that same
 * field, so the operator check relies on the listener having run. Only input that passes every
 * check reaches onHandleMobileInfo on the button listener; any failure is shown as a message
 * instead.
 */
package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMButtonInterface;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.model.EMTOperator;
import com.garvatec.core.model.EMTRegion;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;

import java.util.List;

public class EMMobileInfoView extends EMView {

	private EMButtonInterface buttonListener;
	
	public EMMobileInfoView(EMCoreActivity activity, EMButtonInterface buttonListener, Bundle args) {
		super(activity, args);
		this.buttonListener = buttonListener;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		// Multi reward mode and the NZ country code both use the multi layout; every other case
		// uses the single layout.
		if (activity.getUserDevice().getRewardModeInt() == EMRewardMode.REWARD_MODE_AT_MULTI)
		{
		    activity.setContentView(R.layout.mobile_info_layout_multi);
		}
		else if (activity.getUserDevice().getCountryCode().equals("NZ"))
		{
			activity.setContentView(R.layout.mobile_info_layout_multi);
		}
		else
		{
		    activity.setContentView(R.layout.mobile_info_layout);
		}
		

		Spinner operatorSpinner = (Spinner) activity
				.findViewById(R.id.operator_spinner);
		ArrayAdapter<String> operatorSpinnerAdapter = new ArrayAdapter<String>(
				activity, android.R.layout.simple_spinner_item);
		operatorSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operatorSpinner.setAdapter(operatorSpinnerAdapter);

		// populate the spinner choices
		// first choice is a prompt "Choose Mobile Operator"
		operatorSpinnerAdapter.add(activity.getResources().getString(
				R.string.choose_mobile_operator));
		List<EMTOperator> operators = activity.getUserDevice().getOperators();
		for (int i = 0; i < operators.size(); i++) {
			operatorSpinnerAdapter.add(operators.get(i).operatorName);
		}
		// last choice is "None of the above"
		operatorSpinnerAdapter.add(activity.getResources().getString(
				R.string.none_of_the_above));

		operatorSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int pos, long id) {

						EMCoreUserDevice userDevice = activity.getUserDevice();

						if (userDevice == null
								|| userDevice.getOperators() == null) {
							EMMasterUtil
									.showMessage(
											activity,
											activity.getResources()
													.getString(
															R.string.we_have_encountered_an_error));
							return;
						}

						List<EMTOperator> operators = userDevice.getOperators();
						int chooseIdx = 0;
						// Example with 3 operators: the spinner has 5 entries. Position 0 stores
						// "", positions 1 to 3 store operators.get(pos - 1), and position 4 equals
						// noneIdx, so it stores NONE_OF_THE_ABOVE.
						int noneIdx = operators.size() + 1;
						int operatorIdx = pos - 1;

						if (pos == chooseIdx) {
							// An empty name means no operator was chosen, and mobileInfoPreHandler
							// rejects it.
							userDevice.setSelectedOperatorName("");
						} else if (pos == noneIdx) {
							userDevice.setSelectedOperatorName("NONE_OF_THE_ABOVE");
						} else {
							userDevice.setSelectedOperatorName(operators
									.get(operatorIdx).operatorName);
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						// Do nothing
					}
				});

		EMTRegion region = activity.getUserDevice().getRegion();

		// populate the calling code
		TextView callingCode = ((TextView) activity
				.findViewById(R.id.calling_code));
		callingCode.setText("+" + region.callingCode);

		// populate the phone number if it is a valid, non-empty number
		TextView phoneNumberText = ((TextView) activity
				.findViewById(R.id.phone_number));
		String userPhoneNum = activity.getUserDevice().getPhoneNumber();

		// The stored number is prefilled only when it is non-empty and passes the Patterns.PHONE
		// check; otherwise the field is cleared.
		if (TextUtils.isEmpty(userPhoneNum)
				|| !Patterns.PHONE.matcher(userPhoneNum).matches()) {
			phoneNumberText.setText("");
		} else {
			// only enter the digits
			userPhoneNum = userPhoneNum.replaceAll("[^\\d]", "");

			// if phone number has the region calling code in its prefix, then
			// remove that
			if (userPhoneNum.matches("^" + region.callingCode + ".*")) {
				userPhoneNum = userPhoneNum
						.substring((region.callingCode.length()));
			}

			// set the phone number in the user device
			activity.getUserDevice().setPhoneNumber(userPhoneNum);
			phoneNumberText.setText(userPhoneNum);
		}

		// finish button
		Button btnFinish = (Button) activity.findViewById(R.id.button_finish);
		btnFinish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// validate the input before handing it on
				mobileInfoPreHandler();
			}
		});
	}
	
	/**
	 * The checks run in this order: field present, non-empty number, operator chosen, operator not
	 * "none", Patterns.PHONE match, digits only, and no leading calling code. The first failure
	 * throws, so only one message is shown.
	 */
	private void mobileInfoPreHandler() 
	{
		// check inputs
		try 
		{
			if(activity.findViewById(R.id.phone_number) == null)
				throw new EMException(activity.getResources().getString(R.string.we_have_encountered_an_error));
				
			String phoneNumberStr = ((TextView) activity.findViewById(R.id.phone_number)).getText().toString();

			if (TextUtils.isEmpty(phoneNumberStr)) {
				throw new EMException(activity.getResources().getString(
						R.string.please_enter_phone_number));
			}

			String selectedOperatorName = activity.getUserDevice().getSelectedOperatorName();
			if (TextUtils.isEmpty(selectedOperatorName)) {
				throw new EMException(activity.getResources().getString(
						R.string.please_choose_mobile_op));
			} else if ((selectedOperatorName
					.equals("NONE_OF_THE_ABOVE"))) {
				throw new EMException(activity.getResources().getString(
						R.string.mobile_operator_not_supported));
			} else if (!Patterns.PHONE.matcher(phoneNumberStr).matches()) {
				throw new EMException(activity.getResources().getString(
						R.string.invalid_phone_number));
			} else if (!TextUtils.isDigitsOnly(phoneNumberStr)) {
				throw new EMException(activity.getResources().getString(
						R.string.non_numeric_phone_number));
			}

			// check for duplicated calling code
			EMTRegion region = activity.getUserDevice().getRegion();

			// This rejects digits that start with the region code. For example, with code "64", an
			// entry of "64215551234" fails while "215551234" passes.
			if (phoneNumberStr.matches("^" + region.callingCode + ".*")) {
				throw new EMException(activity.getResources().getString(
						R.string.dup_calling_code));
			}
			
			// With a null listener, valid input leads to no further action.
			if(buttonListener != null)
				buttonListener.onHandleMobileInfo(phoneNumberStr);

		} catch (EMException e) {
			EMMasterUtil.showMessage(activity, e.getMessage());
		} catch (Exception e) {
			EMMasterUtil
					.showMessage(
							activity,
							activity.getResources().getString(
									R.string.we_have_encountered_an_error));
		}
	}
}
