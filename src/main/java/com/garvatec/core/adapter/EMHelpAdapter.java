/*
 * Lists help questions from a string-array resource, one row per entry showing the question text.
 * It uses the default help array unless the caller passes another resource id. Every call re-reads
 * the array from resources instead of caching it.
 */
package com.garvatec.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvatec.core.R;

public class EMHelpAdapter extends BaseAdapter {

	private Context context;

	private int helpQuesResId ; 

	
	public EMHelpAdapter(Context context) {
		this.context = context;
		helpQuesResId = R.array.help_questions ;
	}
	public EMHelpAdapter(Context context, int helpQuesRes) {
		this.context = context;
		helpQuesResId = helpQuesRes ;
	}

	@Override
	public int getCount() {
		return context.getResources().getStringArray(helpQuesResId).length;
	}

	@Override
	public Object getItem(int position) {
		return context.getResources().getStringArray(helpQuesResId)[position];

	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id because rows come straight from the fixed array order.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// A recycled row is reused, and a layout is inflated only when the list has none to offer.
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With no inflater service, no row can be built, so null is returned.
			if (inflater == null)
				return null;
			rowView = inflater.inflate(R.layout.help_row_layout, parent, false);
		}

		String[] helpQuestions = context.getResources().getStringArray(helpQuesResId);
		TextView helpQuestion = (TextView) rowView.findViewById(R.id.help_question);
		helpQuestion.setText(helpQuestions[position]);

		return rowView;
	}

}
