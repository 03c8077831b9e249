/*
 * Form page for a single-choice element shown as a spinner: sets up the label, fills the spinner,
 * then sets up the next button through the shared controller. The spinner's first entry is a
 * "choose" prompt, so entry n maps to choice n-1. Picking an entry writes that choice into the
 * element at the controller's current position.
 */
package com.garvatec.core.view.form;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.EMView;

public class EMFormDropdownView extends EMView {
	private EMFormViewController controller;
	private EMTFormElement element;

	public EMFormDropdownView(EMCoreActivity activity, EMFormViewController controller, EMTFormElement element) {
		super(activity, null);
		this.controller = controller;
		this.element = element;
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}

	@Override
	public void doShow() {
		this.activity.setContentView(R.layout.form_dropdown_layout);
		ViewGroup layout = (ViewGroup)this.activity.findViewById(R.id.form_element_layout);
		controller.setupLabel(layout, this.element);

		this.setupDropdownView(layout);

		controller.setupNextButton(layout);
	}

	// spinner
	private void setupDropdownView(ViewGroup layout) {
		Spinner spinner = (Spinner)layout.findViewById(R.id.form_spinner);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this.activity,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// "Choose" prompt entry
		adapter.add(this.activity.getResources().getString(R.string.choose));
		if(this.element.choices != null && this.element.choices.size() > 0) {
			for(String c : this.element.choices) {
				adapter.add(c);
			}
		}

		// A stored answer is preselected by its text. A read-only element that did not arrive
		// empty from the server is also locked.
		if(!TextUtils.isEmpty(this.element.value)) {
			spinner.setSelection(adapter.getPosition(this.element.value));

			if(this.element.hasFlag("READONLY") && !this.element.isEmptyFromServer) {
				spinner.setEnabled(false);
				spinner.setClickable(false);
			}

		}

		spinner.setAdapter(adapter);
		// A locked spinner gets no listener, so its value is never changed from this page.
		if(spinner.isEnabled()) {
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// Position 0 is the prompt and leaves the value untouched. For example, position 2
				// stores choices[1].
				if(pos > 0) {
					controller.getForm().elements.get(controller.getPosition()).value = controller.
							getForm().elements.get(controller.getPosition()).choices.get(pos - 1);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		}
		spinner.setPadding(10, 10, 10, 10);
		// The selection is set again once the adapter is attached, this time reading the value
		// from the controller's form rather than from this element.
		String value = controller.getForm().elements.get(controller.getPosition()).value;
		if(value != null) {
			spinner.setSelection(adapter.getPosition(value));
		}
	}
}
