/*
 * Shows the pre-registration survey, choosing which fields to show and check from the device's
 * country code, which the constructor reads once into flags. doShow inflates the layout, fills
 * each spinner with a choose placeholder followed by its options, hides the fields the country
 * does not use, and wires the two buttons. Register reads every field, hidden or not, runs
 * validationPasses, and only on success stores an EMTUserProfile on the user device and calls
 * onHandleRegister, while Decline calls onHandleDecline. Plan type and gender are turned into
 * fixed English values before storing, whereas race and Hispanic are stored as the displayed
 * labels.
 */
package com.lannelix.mpm;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTUserProfile;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMPreRegSurveyViewAbstract;

public class EMPreRegisterSurveyView extends EMPreRegSurveyViewAbstract {
	
	private String countryCode = null;
	private boolean isUs = false;
	private boolean isIdn = false;
	private boolean isMmr = false;
	private boolean isPhl = false;
	private boolean isMal = false;
	private boolean isNzl = false;

	public EMPreRegisterSurveyView(EMCoreActivity a, Bundle arg) {
		super(a, arg);
		
		// determine against the possible countries
		countryCode = a.getUserDevice().getCountryCode();
		// A missing code becomes empty so the equals calls below do not throw; every flag is then
		// false and the screen falls back to the default field set.
		countryCode = countryCode == null ? "" : countryCode;
		
		// Each flag compares against one two-letter code, so at most one of them is true.
		isUs = countryCode.equals("US");
		isIdn = countryCode.equals("ID");
		isMmr = countryCode.equals("MM");
		isPhl = countryCode.equals("PH");
		isMal = countryCode.equals("MY");
		isNzl = countryCode.equals("NZ");
	}
	
	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_NONE";
	}

	@Override
	public void doShow() {
		activity.setContentView(R.layout.pre_register_survey);
		
		// prepaid/postpaid value
		final Spinner spinnerPlanType = (Spinner) activity.findViewById(R.id.spinner_plan_type);
		setPrepaidSpinner(spinnerPlanType);
				
		final EditText etBirthYear = (EditText) activity.findViewById(R.id.etBirthYear);
		// The birth year field hides the keyboard once four characters have been entered.
		setEditTextHideKeyboardAfterXChars(activity,etBirthYear,4);
		
		final Spinner spinnerGender = (Spinner) activity.findViewById(R.id.spinner_gender);
		setGenderSpinner(spinnerGender);
		
		final Spinner spinnerRace = (Spinner) activity.findViewById(R.id.spinner_race);
		setRaceSpinner(spinnerRace);
		
		final Spinner spinnerHispanic = (Spinner) activity.findViewById(R.id.spinner_hispanic);
		setHispanicSpinner(spinnerHispanic);
		
		final EditText etZip = (EditText) activity.findViewById(R.id.editText_zip);
		
		// Visible fields per country: US adds race and Hispanic, ID adds zip, PH, MY, NZ and
		// unlisted codes add plan type, and MM shows only birth year and gender. For unlisted
		// codes plan type is shown but not validated.
		if (isUs || isIdn || isMmr) {
			// hide pre paid / post paid
			TextView textPrepaid = (TextView) activity.findViewById(R.id.text_plan_type);
			textPrepaid.setVisibility(View.GONE);
			spinnerPlanType.setVisibility(View.GONE);
		}

		if(!isIdn) {
			// hide zip code field
			TextView textZip = (TextView) activity.findViewById(R.id.text_zip);
			textZip.setVisibility(View.GONE);
			etZip.setVisibility(View.GONE);
		}
		
		if(!isUs) {
			// hide race
			TextView textRace = (TextView) activity.findViewById(R.id.text_race);
			textRace.setVisibility(View.GONE);
			spinnerRace.setVisibility(View.GONE);
			
			// hide hispanic
			TextView textHispanic = (TextView) activity.findViewById(R.id.text_hispanic);
			textHispanic.setVisibility(View.GONE);
			spinnerHispanic.setVisibility(View.GONE);
		}
		
		Button btnRegister = (Button) activity.findViewById(R.id.button_register);
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (activity != null) {
					//check value
					String enteredPrepaid = spinnerPlanType.getSelectedItem().toString();
					
					String enteredPrepaidEnglish = getEnglishPlanTypeString(enteredPrepaid); 
										
					String enteredAge = etBirthYear.getText().toString();					
					String enteredGender = spinnerGender.getSelectedItem().toString();
					String enteredGenderEnglish = getEnglishGenderString(enteredGender);
					
					String enteredRace = spinnerRace.getSelectedItem().toString();
					String enteredHispanic = spinnerHispanic.getSelectedItem().toString();
								
					String enteredZip = etZip.getText().toString();
					
					// Nothing is stored and the register step is not reached unless every check
					// passes; a failed check has already shown its message.
					boolean valid = validationPasses(enteredPrepaid, enteredAge, enteredGender,enteredZip,enteredRace,enteredHispanic);
					
					if(valid){
						EMTUserProfile userProfile = new EMTUserProfile();
						userProfile.setGender(enteredGenderEnglish);
						userProfile.setZip(enteredZip);
						userProfile.setPlanType(enteredPrepaidEnglish);
						// Stored as the localized label text; where these spinners are hidden this
						// is the placeholder label.
						userProfile.setRace(enteredRace);
						userProfile.setHispanic(enteredHispanic);
						userProfile.setBirthYear(enteredAge);
						// set user profile to userDevice
						activity.getUserDevice().setUserProfile(userProfile);
						
						activity.onHandleRegister();
					}
				}
			}
		});
		// Decline
		Button btnDecline = (Button) activity.findViewById(R.id.button_decline);
		btnDecline.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (activity != null) {
					activity.onHandleDecline();
				}
			}
		});
	}
	
	/**
	 * Hides the keyboard only when the text length becomes exactly xChars: typing 1, 9, 9, 0 hides
	 * it on the fourth digit, while a further character, or a paste that jumps from 3 to 5
	 * characters, does not. A null EditText is ignored.
	 */
	public static void setEditTextHideKeyboardAfterXChars(final Activity activity, final EditText et, final int xChars) {
		if (et != null) {
			et.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					if (s.length() == xChars) {
						EMMasterUtil.hideKeyboard(activity, et);
					}				
				}
			});
		}
	}
	
	@SuppressWarnings("unused")
	private void setAgeSpinner(final Spinner spinner) {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		adapter.add(activity.getResources().getString(R.string.choose));
		for (int number = 13; number < 100; number++) {
			String str = String.valueOf(number);
			adapter.add(str);
		}

		spinner.setAdapter(adapter);
	}
	
	/**
	 * Position 0 is the placeholder, followed by the prepaid and postpaid labels that
	 * getEnglishPlanTypeString and validationPasses compare against.
	 */
	private void setPrepaidSpinner(final Spinner spinner) {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		adapter.add(activity.getResources().getString(R.string.choose));
		adapter.add(activity.getString(R.string.prepaid));
		adapter.add(activity.getString(R.string.postpaid));

		spinner.setAdapter(adapter);
	}

	/**
	 * The placeholder stays at position 0, and US validation rejects only that entry, so decline
	 * to answer is an accepted choice.
	 */
	private void setRaceSpinner(final Spinner spinner) {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		adapter.add(activity.getResources().getString(R.string.choose));
		adapter.add(activity.getString(R.string.race_white));
		adapter.add(activity.getString(R.string.race_black));
		adapter.add(activity.getString(R.string.race_asian));
		adapter.add(activity.getString(R.string.race_native));
		adapter.add(activity.getString(R.string.race_mixed));
		adapter.add(activity.getString(R.string.race_other));
		adapter.add(activity.getString(R.string.decline_to_answer));
		
		
		spinner.setAdapter(adapter);
	}

	private void setHispanicSpinner(final Spinner spinner) {
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		adapter.add(activity.getResources().getString(R.string.choose));
		adapter.add(activity.getString(R.string.hispanic_yes));
		adapter.add(activity.getString(R.string.hispanic_no));
		adapter.add(activity.getString(R.string.decline_to_answer));
		
		spinner.setAdapter(adapter);
	}
	
	/**
	 * Maps the localized label to a fixed value: the prepaid label gives pre-paid, the postpaid
	 * label gives post-paid, and the placeholder, empty or any other text gives an empty string.
	 */
	private String getEnglishPlanTypeString(String aPlanType) {
		return TextUtils.isEmpty(aPlanType)
				? ""
				: aPlanType.equals(activity.getString(R.string.prepaid)) ? "pre-paid"
				: aPlanType.equals(activity.getString(R.string.postpaid)) ? "post-paid" : "";
	}
	
	/**
	 * Checks run in order and the first failure shows its message and returns false, so the user
	 * sees one message at a time. Only the zip length failure uses its own message; every other
	 * failure shows the generic invalid-answers text.
	 */
	private boolean validationPasses(String prepaid, String age, String gender, String zip, String race, String hispanic) {
		String msg = activity.getString(R.string.invalid_pre_reg_answers); 

		// validate zip
		if(isIdn) {
			// TextUtils.isDigitsOnly returns true for an empty string, so an empty zip passes here
			// and is left to the length check with its zip-specific message.
			if(zip == null || !TextUtils.isDigitsOnly(zip)) {
				EMMasterUtil.showMessage(activity, msg);
				return false;
			} 
			if(zip.length() != EMMpmConstant.ZIP_CODE_USA_LENGTH) {
				msg = activity.getString(R.string.invalid_zip_code);
				EMMasterUtil.showMessage(activity, msg);
				return false;
			}
		}

		// Plan type is required only for these countries and must be one of the two real labels,
		// so the placeholder fails.
		if(isPhl || isMal || isNzl) {
			if(prepaid == null || 
				!(prepaid.equals(activity.getString(R.string.prepaid)) || prepaid.equals(activity.getString(R.string.postpaid)))) {
					EMMasterUtil.showMessage(activity, msg);
					return false;
			} 
		}
		
		// validate US fields
		if(isUs) {
			if(race == null || race.equals(activity.getString(R.string.choose)) ||
				hispanic == null || hispanic.equals(activity.getString(R.string.choose))){
				EMMasterUtil.showMessage(activity, msg);
				return false;
			}
		}
		
		// validate age
		if (TextUtils.isEmpty(age) || gender == null) {
			EMMasterUtil.showMessage(activity, msg);
			return false;
		}
		
		// Gender must match the male or female label exactly; any other selection fails.
		if (!(gender.equals(activity.getString(R.string.male)) || gender.equals(activity.getString(R.string.female)))) {
			EMMasterUtil.showMessage(activity, msg);
			return false;
		}
		// No year range is checked.
		if(!TextUtils.isDigitsOnly(age)) {
			EMMasterUtil.showMessage(activity, msg);
			return false;
		}
		
		return true;
	}
}
