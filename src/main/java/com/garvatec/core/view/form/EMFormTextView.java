/*
 * Renders one text-type form element as a full-screen editor and hands the user's advance back to
 * the shared EMFormViewController. doShow inflates the layout and has the controller add the label
 * and Next button, while setupText configures the EditText from the element's hint, value, size,
 * length limit and flags. Edits are written straight into the controller's current form element,
 * so the controller's position must point at this element while the view is live. Both the Next
 * button and the keyboard's action key end in controller.nextPressed().
 */
package com.garvatec.core.view.form;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;

public class EMFormTextView extends EMView implements TextView.OnEditorActionListener {
	private EMTFormElement element;
	private EMFormViewController controller;

	public EMFormTextView(EMCoreActivity activity, EMFormViewController controller, EMTFormElement element) {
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
		activity.setContentView(R.layout.form_text_layout);
		ViewGroup layout = (ViewGroup)activity.findViewById(R.id.form_element_layout);
		controller.setupLabel(layout, element);
		setupText(layout);
		controller.setupNextButton(layout);
	}

	private void setupText(ViewGroup layout) {
			EditText editTextView = (EditText)layout.findViewById(R.id.form_textBox);
			if (!TextUtils.isEmpty(element.hint)) editTextView.setHint(element.hint);
			if (!TextUtils.isEmpty(element.value)) {
				editTextView.setText(element.value);
				// A READONLY value stays editable when the controller's first showView pass marked
				// the element isEmptyFromServer; otherwise the box is disabled, which also means
				// the text watcher below is never attached.
				if (element.hasFlag("READONLY") && !element.isEmptyFromServer) {
					editTextView.setEnabled(false);
					editTextView.setClickable(false);
				}
			}
			if (!TextUtils.isEmpty(element.size)) editTextView.setMinEms(Integer.valueOf(element.size));
			if (!TextUtils.isEmpty(element.maxLength)) {
				editTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(Integer.valueOf(element.maxLength))});
			}
			
			// Only an enabled box writes back: the watcher stores every change into the element at
			// the controller's current position, so validation in nextPressed sees the typed text.
			if (editTextView.isEnabled()) {
				editTextView.addTextChangedListener(new TextWatcher(){
					@Override
					public void afterTextChanged(Editable s) {
						controller.getForm().elements.get(controller.getPosition()).value = s.toString();
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {}
				});
			}
			
			editTextView.setPadding(10, 10, 10, 10);
			// For zip codes, use a fixed hint and clear the text
			if (element.token.contains("POSTAL_CODE")) {
				editTextView.setHint("ZIP CODE");
				editTextView.setText("");
			}
			
			// The stored value is applied last, so it overrides both the initial text and the
			// zip-code clearing above; the clearing only sticks when the value is null.
			String value = controller.getForm().elements.get(controller.getPosition()).value;
			if (value != null) editTextView.setText(value);
			

			// Flags are checked in this order, so an element carrying both NUMERIC and EMAIL flags
			// gets a number keypad.
			if (element.hasFlag("NUMERIC_FORMAT_REQUIRED")) editTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
			else if (element.hasFlag("EMAIL_FORMAT_REQUIRED")) editTextView.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			else if (element.hasFlag("PHONE_NUMBER_FORMAT_REQUIRED")) editTextView.setInputType(InputType.TYPE_CLASS_PHONE);
			else editTextView.setInputType(InputType.TYPE_CLASS_TEXT);

			EMMasterUtil.showKeyboard(activity, editTextView);
			editTextView.setOnEditorActionListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Soft-keyboard actions arrive with a null event, which leaves keyCode at -1 so only
		// actionId decides; hardware keys are matched by their key code.
		int keyCode = -1;
		if (event != null) keyCode = event.getKeyCode();
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE ||
			actionId == EditorInfo.IME_ACTION_NEXT ||
			actionId == EditorInfo.IME_NULL ||
			keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
			keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
			keyCode == KeyEvent.KEYCODE_ENTER) {
			// Returning true reports the action as consumed, so the default editor action is not
			// also performed.
			controller.nextPressed();
			handled = true;
		}
		return handled;
	}
}
