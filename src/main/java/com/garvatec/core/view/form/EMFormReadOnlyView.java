/*
 * Lists each read-only element of the form as a label and value row under a fixed heading. The
 * next button calls the controller's showView().
 */
package com.garvatec.core.view.form;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.EMView;

public class EMFormReadOnlyView extends EMView {
	private EMFormViewController controller;

	public EMFormReadOnlyView(EMCoreActivity inActivity, EMFormViewController inController) {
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
		labelView.setText(this.activity.getResources().getString(R.string.form_read_only_we_already_know));

		TableLayout table = (TableLayout)layout.findViewById(R.id.form_tableLayout);
		table.setStretchAllColumns(true);
		TableLayout.LayoutParams rowLp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		TableRow.LayoutParams cellLp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

		for(EMTFormElement e : this.controller.getForm().elements) {
			// Only read-only elements appear. Unlike the confirm page, no show-next chain is
			// checked, label and value are plain text rather than HTML, and there is no fallback
			// to a default.
			if(e.isReadonly()) {
				// Each element takes a single row with label and value side by side, and all
				// columns are stretched equally.
				TableRow row = new TableRow(this.activity);
				row.setPadding(10, 10, 0, 0);

				TextView label = new TextView(this.activity);
				label.setPadding(0, 0, 10, 10);
				label.setText(e.label);
				row.addView(label, cellLp);

				TextView value = new TextView(this.activity);
				value.setPadding(0, 0, 10, 10);
				// A null value leaves the cell empty.
				value.setText(e.value);
				row.addView(value, cellLp);
				table.addView(row, rowLp);
			}
		}

		Button button = (Button)layout.findViewById(R.id.form_button);
		button.setText(this.activity.getResources().getString(R.string.next));
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) {
				controller.showView();
			}
		});
	}
}
