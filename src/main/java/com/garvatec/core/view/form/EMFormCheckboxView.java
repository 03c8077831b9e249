package com.garvatec.core.view.form;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.EMView;

public class EMFormCheckboxView extends EMView {
	private EMFormViewController controller;
	private EMTFormElement element;

	public EMFormCheckboxView(EMCoreActivity activity, EMFormViewController controller, EMTFormElement element) {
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
		// Elements whose token contains CONSENT get a single agree box. All other elements get a
		// multi-select list.
		if(element.token.contains("CONSENT")){
			setupOneCheckBox(element);
		}
		else{
			setupLstCheckBox();
		}
	}

	public void setupOneCheckBox(EMTFormElement element){
		
		this.activity.setContentView(R.layout.form_checkbox_one_layout);
		ViewGroup layout = (ViewGroup)this.activity.findViewById(R.id.form_element_layout);
		controller.setupLabel(layout, this.element);
		
		//Displaying the content to be agreed
		TextView textView = (TextView)layout.findViewById(R.id.form_checkTextBox);
		String entireString = "";
		if(element.choices!=null && element.choices.size()>0)
		{
			// All choices are joined with no separator into the text to be agreed. Null or empty
			// choices leave the text blank.
			for(String c: element.choices)
			{
				entireString = entireString + c;
			}
		}
		textView.setText(entireString);
		
		
		//Setting the checkbox text
		CheckBox checkBoxView = (CheckBox)layout.findViewById(R.id.form_checkBox);
		checkBoxView.setText(this.activity.getResources().getString(R.string.i_agree));
		// Coming back to this page shows the answer already stored.
		checkBoxView.setChecked("YES".equals(element.value));
		checkBoxView.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View view) {
				CheckBox checkBoxView = (CheckBox) view.findViewById(R.id.form_checkBox);
				// A checked box stores YES. Unchecking stores an empty string rather than null.
				if(checkBoxView.isChecked()){
					controller.getForm().elements.get(controller.getPosition()).value = "YES";
				}else{
					//the checkBox is now unchecked
					controller.getForm().elements.get(controller.getPosition()).value = "";
				}
				
			}
		});
		controller.setupNextButton(layout);		
	}


	public void setupLstCheckBox(){
		this.activity.setContentView(R.layout.form_checkbox_lst_layout);
		ViewGroup layout = (ViewGroup)this.activity.findViewById(R.id.form_element_layout);
		controller.setupLabel(layout, this.element);

		ListView listView = (ListView)layout.findViewById(R.id.form_listView);
		listView.setItemsCanFocus(false);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				//Get all the values selected till now  for this list
				String formvalue = controller.getForm().elements.get(controller.getPosition()).value;
				//Add a token character to uniquely identify each choice by
				//making it easy to be replaced when unchecked
				String userChoice = controller.getForm().elements.get(controller.getPosition()).choices.get(position)+"|";

				// Each selection is stored as its choice text plus a pipe, so the value is a
				// pipe-terminated list, e.g. "Red|Blue|". A tap toggles the choice: if absent it
				// is appended, if present it is removed. A choice is matched whole, after a pipe
				// or at the start, so "TV" is not found inside "Cable TV|". A null value or the
				// literal string "null" counts as no selection.
				if(formvalue==null || formvalue.equals("null")){
					controller.getForm().elements.get(controller.getPosition()).value = userChoice;
				}
				else if(("|" + formvalue).contains("|" + userChoice)){						
					formvalue= ("|" + formvalue).replace("|" + userChoice, "|").substring(1);		
					controller.getForm().elements.get(controller.getPosition()).value = formvalue;
				}
				else{
					controller.getForm().elements.get(controller.getPosition()).value += userChoice;
				}
					
			}

		});

		// Rows map index for index to the choices list. The click handler relies on this when it
		// uses the row position as a choice index.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this.activity,
				android.R.layout.simple_list_item_multiple_choice,
				this.element.choices);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(adapter);
		
		

		String value = this.element.value;
		
		// select user choices previously answered
		if(!TextUtils.isEmpty(value)){
			// Restores checks from the stored value using the same choice-plus-pipe match as the
			// click handler.
			for (int i  = 0; i < this.element.choices.size(); i++) {
				
				String potentialMatch=this.element.choices.get(i)+"|";	
				boolean matched = ("|" + value).contains("|" + potentialMatch);
				listView.setItemChecked(i, matched);				
			}		
		}		
		controller.setupNextButton(layout);
	}
}
