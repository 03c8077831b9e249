/*
 * Drives a server-sent form one element at a time, holding the cursor (position) into
 * form.elements that every element view reads and writes through getForm() and getPosition().
 * showView is the single step function: on its first call it sorts elements into read-only and
 * writable, then shows the read-only ones once, then advances position to the next writable
 * element its branching rule allows, and finally shows the confirmation view or, for forms with no
 * fields, the web survey. nextPressed validates the current element and, after an optional
 * zip-code confirmation dialog, calls showView again; goBack moves position backwards.
 */
package com.garvatec.core.view.form;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.util.EMMasterUtil;

import java.util.ArrayList;
import java.util.List;

public class EMFormViewController {
	private EMCoreActivity activity;
	private EMTForm form;

	private EMFormWebView webSurvey;
	/**
	 * -1 means no element has been reached yet; showView pre-increments it, so the first candidate
	 * checked is index 0.
	 */
	private int position = -1;
	private boolean started = false;
	private boolean readonlyElementsShown = false;
	private List<EMTFormElement> readonlyElements;
	private boolean hasWritable = false;
	// Previously entered zip code (used by showConfirmationPostalCode)
	private String mZipCodeValue = ""; 
	// Server method used for submitting the form
	private String serverMethod;
	
	// Flag to show what kind of survey we have.
	private boolean isPopupSurvey = false;
	private boolean isPreRegisterSurvey = false;

	public EMFormViewController(EMCoreActivity activity, EMTForm form) {
		this.activity = activity;
		this.form = form;
	}
	/**
	 * Applies branching from the element just before position: that element's showNext list names
	 * the answers that unlock this one. E.g. if the previous element has showNext ["Yes"], an
	 * answer of "Yes" shows this element while "No" or an empty answer hides it. Position 0 and a
	 * previous element with no list always show. Only the immediately preceding index is checked,
	 * even when that element was itself skipped.
	 */
	public boolean shouldShowElement() {
		if (position < 1) 
			return true;
		
		List<String> previousShowNextElements = form.elements.get(position-1).showNext;
		String previousAnswer = form.elements.get(position-1).value;
		
		if (previousShowNextElements == null || previousShowNextElements.size() == 0) 
			return true;
		
		for (String previousShowNext : previousShowNextElements) {
			if (!TextUtils.isEmpty(previousShowNext) && 
				!TextUtils.isEmpty(previousAnswer) && 
				previousAnswer.equals(previousShowNext)) {
				return true;
			}
		}
		return false;
	}
	
	public void showView() {
		if (form == null) { 
			EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
			return;
		}
		// The classification pass runs once per controller; writable elements are tagged
		// isEmptyFromServer, which goBack and EMFormTextView later use to tell editable entries
		// from read-only ones.
		if (!started) {
			started = true;
			for (EMTFormElement e : form.elements) {
				if (e.isReadonly()) {
					if (readonlyElements == null) readonlyElements = new ArrayList<EMTFormElement>();
					readonlyElements.add(e);
				} else if (e.isWritable()) {
					hasWritable = true;
					e.isEmptyFromServer = true;
				}
			}
		}

		// Read-only elements take only the first showView call; with nothing writable the user
		// goes straight to confirmation.
		if (readonlyElements != null && !readonlyElementsShown) {
			readonlyElementsShown = true;
			if (!hasWritable) showFormConfirmation();
			else showReadOnlyElements();
		} else if (hasWritable) {
			EMTFormElement element = null;
			// Advances at least one index per call; when the scan passes the last index without a
			// match, confirmation is shown and position stays on the last index checked.
			while (position < (form.elements.size()-1)) {
				position++;
				EMTFormElement e = form.elements.get(position);
				if ((e.isWritable() || e.isEmptyFromServer) && shouldShowElement()) { 
					element = e;
					break;
				}
			}
			if (element == null) showFormConfirmation();
			else showNextElement();
		} else {
			// With neither read-only nor writable elements, only a form carrying a url element can
			// proceed, as a web survey.
			if (form.find("url") != null) showWebSurvey();
			else EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
		}

	}
	
	public void setCurrElementValue(String aValue) {
		getForm().elements.get(getPosition()).value = aValue;
	}
	
	/**
	 * Returns true when a web survey is showing, leaving position unchanged. Otherwise it steps
	 * back past elements not tagged isEmptyFromServer or hidden by branching, stopping at index 0
	 * whatever that element is. Clearing the remembered zip code means the next postal value
	 * entered is stored fresh instead of triggering the confirmation dialog.
	 */
	public boolean goBack() {
		mZipCodeValue = "";
		boolean webSurveyActive = false;
		if (webSurvey != null) {
			webSurveyActive = true;
		}
		else {
			position--;
			while ((position > 0) && (!form.elements.get(position).isEmptyFromServer || !shouldShowElement())) {
				position--;
			}
			EMMasterUtil.hideKeyboard(activity);
		}
		return webSurveyActive;
	}

	/* Shows any field that has been filled out already and cannot be edited. */
	public void showReadOnlyElements() {
		new EMFormReadOnlyView(activity, this).show();
	}

	/* Shows the embedded web survey provided by the server */
	private void showWebSurvey() {
		webSurvey = new EMFormWebView(activity, form);
		webSurvey.show();
	}
	public void showNextElement() {
		// A WEB_FORM form type overrides the element type; element types other than the four
		// listed show no view.
		if (form.type != null && form.type.equals("WEB_FORM")) showWebSurvey();
		else {
			EMTFormElement element = form.elements.get(position);
			if (element.type.equals("CHECKBOX")) {
				new EMFormCheckboxView(activity, this, element).show();
			} else if (element.type.equals("RATING")) {
				new EMFormRatingView(activity, this, element).show();
			} else if (element.type.equals("DROPDOWN")) {
				new EMFormDropdownView(activity, this, element).show();
			} else if (element.type.equals("TEXT")) {
				new EMFormTextView(activity, this, element).show();
			}
		}
	}

	// shared between all views
	public void setupLabel(ViewGroup layout, EMTFormElement element) {
			TextView labelView = (TextView)layout.findViewById(R.id.form_element_label);
			// Labels are parsed as HTML, so markup in the element label renders as formatting.
			labelView.setText(Html.fromHtml(element.label));
	}
	public void setupNextButton(ViewGroup layout) {
			Button button = (Button)layout.findViewById(R.id.form_button);
			button.setText(activity.getResources().getString(R.string.next));
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					nextPressed();
				}
			});
	}
	public void nextPressed() {
		try {
			// validate() reports a bad value by throwing EMException; the message is shown and
			// position does not change, so the user stays on the same element.
			form.elements.get(position).validate();
			EMMasterUtil.hideKeyboard(activity);
			// When the postal element's value repeats the remembered zip code, advancing waits for
			// the dialog's answer; otherwise showView moves on immediately.
			if (showConfirmationPostalCode(form.elements.get(position))) confirmZipcode(activity);
			else showView();
		} catch (EMException e) {
			if (e.getMessage() == null) EMMasterUtil.showMessage(activity, activity.getResources().getString(R.string.we_have_encountered_an_error));
			else EMMasterUtil.showMessage(activity, e.getMessage());
		}
	}

	/* Once we are done with everything, show a view confirming it all */
	public void showFormConfirmation() {
		new EMFormConfirmView(activity, this).show();
	}
	
	// Checks whether the element holds a zip code.
	// Returns true if it does and its value equals the previously entered zip code
	public boolean showConfirmationPostalCode(EMTFormElement aFormElement) {
		// The first postal value seen while mZipCodeValue is empty is only remembered and returns
		// false; a later postal TEXT element whose value equals it returns true. E.g. entering
		// 12345 and then 12345 again asks for confirmation, while 54321 the second time passes
		// silently.
		boolean result = false;
		if (aFormElement != null) {
			if (aFormElement.type.equals("TEXT") && aFormElement.token.contains("POSTAL_CODE")) {
				if (mZipCodeValue.equals("")) {
					mZipCodeValue =  aFormElement.value;
				}
				else {
					if (aFormElement.value.equals(mZipCodeValue)) {
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	public void confirmZipcode(EMCoreActivity aAct) {
		// Without an activity there is no host for the dialog, so the form advances as if the user
		// confirmed.
		if (aAct == null) {
			showView();
		}
		else {
			new AlertDialog.Builder(aAct).setTitle(aAct.getResources().getString(R.string.meter_message))
							.setMessage(aAct.getResources().getString(R.string.ask_same_zipcode))
							.setNegativeButton(aAct.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
			                      				// No only closes the dialog, leaving position on the
			                      				// postal element so the value can be changed.
			                      				dialog.cancel();
			                		   }
							})
							.setPositiveButton(aAct.getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
			                      				dialog.cancel();
			                      				showView();
			                		   }
							})
							.show();
		}
	}

	public EMTForm getForm() {
		return form;
	}

	public int getPosition() {
		return position;
	}

	public void setServerMethod(String serverMethod) {
		this.serverMethod = serverMethod;
	}

	public String getServerMethod() {
		return this.serverMethod;
	}

	public boolean isPreRegisterSurvey() {
		return isPreRegisterSurvey;
	}
	public void setIsPreRegisterSurvey(boolean isPreRegisterSurvey) {
		this.isPreRegisterSurvey = isPreRegisterSurvey;
	}

	public boolean isPopupSurvey() {
		return isPopupSurvey;
	}
	public void setIsPopupSurvey(boolean isPopupSurvey) {
		this.isPopupSurvey = isPopupSurvey;
	}
}
