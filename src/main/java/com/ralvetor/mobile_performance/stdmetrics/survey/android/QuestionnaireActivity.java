/*
 * Activity that finishes itself right after the base onCreate runs, so starting it shows nothing
 * and returns at once.
 */
package com.ralvetor.mobile_performance.stdmetrics.survey.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Dummy implementation that closes as soon as it is created
 */
public class QuestionnaireActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
