/*
 * Final review page of a form: lists each shown element's label and answer in a table, then the
 * finish button sends the form. For a pre-registration survey, the form is wrapped in a new user
 * profile on the device, and registration starts behind a processing screen. Otherwise the form is
 * submitted directly. Popup surveys also remove their notification after sending.
 */
package com.garvatec.core.view.form;

import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.model.EMTUserProfile;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.view.EMView;

public class EMFormConfirmView extends EMView {
	private EMFormViewController controller;

	public EMFormConfirmView(EMCoreActivity inActivity, EMFormViewController inController) {
		super(inActivity, null);
		this.controller = inController;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		this.activity.setContentView(R.layout.form_table_layout);
		ViewGroup layout = (ViewGroup)this.activity.findViewById(R.id.form_element_layout);

		TextView labelView = (TextView)layout.findViewById(R.id.form_element_label);
		labelView.setText(Html.fromHtml(this.activity.getResources().getString(R.string.please_check_your_answers)));

		TableLayout table = (TableLayout)layout.findViewById(R.id.form_tableLayout);
		table.setStretchAllColumns(true);
		TableLayout.LayoutParams rowLp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		TableRow.LayoutParams cellLp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

		// An element is listed only if the element just before it allows the next one to show, and
		// the first element always qualifies. The check uses the previous element even when that
		// one was itself skipped. Skipped elements have their value reset to their default before
		// anything is sent.
		EMTFormElement sPrevElement = null;
		for(EMTFormElement e : this.controller.getForm().elements) {
			if(sPrevElement == null || sPrevElement.shouldShowNextElement()) {
				// Label and answer get separate rows, so each listed element adds two rows to the
				// table.
				TableRow row = new TableRow(this.activity);
				row.setPadding(10, 10, 0, 0);
				TableRow row2 = new TableRow(this.activity);
				row2.setPadding(10, 10, 0, 0);

				// Hidden elements still become the previous element for the next check but get no
				// rows.
				if(e.type.equals("HIDDEN")==false) {
					TextView label = new TextView(this.activity);
					label.setPadding(0, 0, 10, 10);
					label.setText(Html.fromHtml(e.label));
					label.setTypeface(null, Typeface.BOLD);
					row.addView(label, cellLp);

					TextView value = new TextView(this.activity);
					value.setPadding(0, 0, 10, 10);
					// The answer shown is the value if it is non-empty, else a non-empty default,
					// else a blank cell. For example, a value of "" with a default of "No"
					// displays "No".
					if(e.value != null) {
						if(!e.value.isEmpty()) {
							value.setText(Html.fromHtml(e.value));
						}
						else if(e.defaultValue != null && !e.defaultValue.isEmpty()) {
							value.setText(Html.fromHtml(e.defaultValue));						
						}
					}
					else if(e.defaultValue != null && !e.defaultValue.isEmpty()) {
						value.setText(Html.fromHtml(e.defaultValue));
					}
					row2.addView(value, cellLp);
					table.addView(row, rowLp);
					table.addView(row2, rowLp);
				}
			}
			else {
				e.value = e.defaultValue;
			}
			sPrevElement = e;
		}

		Button button = (Button)layout.findViewById(R.id.form_button);
		button.setText(this.activity.getResources().getString(R.string.finish));
		button.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				if(controller.isPreRegisterSurvey()) {
					EMTUserProfile sProfile = new EMTUserProfile();
					sProfile.setForm(controller.getForm());
					activity.getUserDevice().setUserProfile(sProfile);
					activity.showProcessingView(activity.getString(R.string.checking_if_qualifies));
					EMRestMethods.register(activity.getUserDevice());
				}
				else {
					EMRestMethods.submit(activity.getUserDevice(), controller.getForm());
				}

				if(controller.isPopupSurvey()){
					activity.removeSurveyNotification();
				}
			}
		});
	}
}
