package com.garvatec.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;

public abstract class EMPreRegSurveyViewAbstract extends EMView {

	public EMPreRegSurveyViewAbstract(EMCoreActivity activity, Bundle args) {
		super(activity, args);
	}
	
	/**
	 * Fills the spinner with a "Choose" hint at position 0, male at 1 and female at 2. Callers
	 * must treat position 0 as no selection.
	 */
	protected void setGenderSpinner(Spinner genderSpinner)
	{
		ArrayAdapter<String> genderSpinnerAdapter = new ArrayAdapter<String>(
				activity, android.R.layout.simple_spinner_item);
		genderSpinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(genderSpinnerAdapter);

		// add hint "Choose" for gender drop down list
		genderSpinnerAdapter.add(activity.getResources().getString(
				R.string.choose));
		// populate the genderSpinner choices
		genderSpinnerAdapter.add(activity.getString(R.string.male));
		genderSpinnerAdapter.add(activity.getString(R.string.female));
	}
	
	/**
	 * A utility function to convert gender string to English
	 * values("male"/"female")
	 * 
	 * @param gender the localized gender string
	 */
	protected String getEnglishGenderString(String gender) {
		String ret = "";
		if (TextUtils.isEmpty(gender))
			return ret;

		if (gender.equals(activity.getString(R.string.male))) {
			ret = "male";
		} else if (gender.equals(activity.getString(R.string.female))) {
			ret = "female";
		}
		
		return ret;
	}
}
