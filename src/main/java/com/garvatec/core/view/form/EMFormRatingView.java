/*
 * Form page for a rating element: the bar's maximum is the number of choices. A released touch is
 * turned into a star count that picks the matching choice as the element's value through the
 * controller.
 */
package com.garvatec.core.view.form;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTFormElement;
import com.garvatec.core.view.EMView;

public class EMFormRatingView extends EMView {
	private EMFormViewController controller;
	private EMTFormElement element;

	public EMFormRatingView(EMCoreActivity activity, EMFormViewController controller, EMTFormElement element) {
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
		this.activity.setContentView(R.layout.form_rating_layout);
		ViewGroup layout = (ViewGroup)this.activity.findViewById(R.id.form_element_layout);
		controller.setupLabel(layout, this.element);

		this.setupRating(layout);

		controller.setupNextButton(layout);
	}


	public void setupRating(ViewGroup layout){
		RatingBar ratingBar = (RatingBar)layout.findViewById(R.id.form_rate);
		ratingBar.setVisibility(View.VISIBLE);
		ratingBar.setMax(this.element.choices.size());
		ratingBar.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stars are the touch's horizontal fraction of the bar times five, plus one. For
				// example, a touch at 250 of 500 pixels gives 2.5, which is cast to 2, giving 3
				// stars.
				if (event.getAction() == MotionEvent.ACTION_UP) {

					RatingBar ratingBar = (RatingBar)v.findViewById(R.id.form_rate);
					float touchPositionX = event.getX();
					float width = ratingBar.getWidth();
					float starsf = (touchPositionX / width) * 5.0f;
					int stars = (int)starsf+1;
					ratingBar.setRating(stars);
					v.setPressed(false);

					if(ratingBar != null) {
						// The index is clamped into the choices list, so with 3 choices a 5-star
						// tap stores choices[2]. An empty list leaves -1, whose out-of-range error
						// is caught below.
						int index = stars-1;
						int max = element.choices.size();
						if(index < 0) index = 0;
						if(index >= max) index = max-1;
						try{
							controller.setCurrElementValue(element.choices.get(index));
						} catch(IndexOutOfBoundsException e) {
							if(EMCoreConstant.DEBUG) {
								e.printStackTrace();
							}
						}
					}
				}
				else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setPressed(true);
				}
				// Returning true consumes every touch, so the bar's own handling never runs and
				// the pressed state is set by hand.
				return true;
			}
		});
	}
}
