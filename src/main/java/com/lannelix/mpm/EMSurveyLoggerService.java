/*
 * Background intent handler that reports a survey action to the server. For each intent it builds
 * the current user device and, only when that device has a non-empty user device id, passes the
 * intent's questionnaire_id and action extras to EMRestMethods.logSurveyAction. Two static helpers
 * map a questionnaire id to a survey name and check a name against the fixed list used by
 * blockRepeat.
 */
package com.lannelix.mpm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;

import java.util.Arrays;

public class EMSurveyLoggerService extends IntentService implements EMRestResultHandler {
	private EMMpmUserDevice userDevice = null;
	
	public EMSurveyLoggerService() {
		super("GARVATEC SURVEY LOGGER SERVICE");
	}
	
	public EMSurveyLoggerService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		userDevice = EMMpmUserDevice.create(this);
			
		if (userDevice != null && !TextUtils.isEmpty(userDevice.getUserDeviceId())) {
			String questionnaireId = intent.getStringExtra("questionnaire_id");
			String action = intent.getStringExtra("action");
			EMRestMethods.logSurveyAction(userDevice, questionnaireId, action);
		}
	}

	@Override
	public EMResultReceiver getResultReceiver() {
		return null;
	}
	
	/**
	 * Null maps to unknown_survey. An id containing "initial" is tested before "demographic", so
	 * an id with both gets the initial name. Any other id is returned as is, e.g.
	 * "q_demographic_2" gives mobile_demographic_survey and "q7" gives "q7".
	 */
	public static String getSurveyName(String questionnaireId) {
		String survey = questionnaireId;
		if (survey == null) {
			survey = "unknown_survey";
		} else if (survey.contains("initial")) {
			return "mobile_initial_survey";
		} else if (survey.contains("demographic")) {
			return "mobile_demographic_survey";
		}
		return survey;
	}
	
	/**
	 * Exact, case-sensitive match against the two names getSurveyName can produce, so null or
	 * unknown_survey gives false.
	 */
	public static boolean blockRepeat(String surveyName) {
		final String[] listOfRepeatSurveys = new String[] {
				"mobile_initial_survey",
				 "mobile_demographic_survey"
		};
		return Arrays.asList(listOfRepeatSurveys).contains(surveyName);
	}

}
