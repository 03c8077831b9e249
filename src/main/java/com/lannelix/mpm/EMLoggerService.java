/*
 * Logs panel actions on an IntentService worker thread, one intent at a time. Each intent rebuilds
 * the user device and is dropped when no device id exists yet. A "log_metric_action" intent goes
 * to the device's metric log with its metric id and result. Any other action is logged as a survey
 * action for the "questionnaire_id" extra.
 */
package com.lannelix.mpm;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;

import java.util.Arrays;
import java.util.List;

public class EMLoggerService extends IntentService implements EMRestResultHandler{
	
    // Must create a default constructor 
    public EMLoggerService() {
         // Used to name the worker thread, important only for debugging.
         super("SURVEY LOGGER SERVICE");
    }

    public EMLoggerService(String name) {
        super(name);
    }
	
    private EMMpmUserDevice userDevice = null;
    
    @Override
    protected void onHandleIntent(Intent intent) {
    	userDevice = EMMpmUserDevice.create(this);
    	if(userDevice == null || TextUtils.isEmpty(userDevice.getUserDeviceId()))
    		return;
    	
    	final String action = intent.getStringExtra("action");
    	// The "action" extra must be present, because compareTo is called on it.
    	if(action.compareTo("log_metric_action") == 0 ){
    		final String metricId = intent.getStringExtra("metric_id");
    		final String result = intent.getStringExtra("result");
    		userDevice.logMetricAction(metricId, action, result);
    	}else{
	    	final String surveyId = intent.getStringExtra("questionnaire_id");
	    	
	    	 EMRestMethods.logSurveyAction(userDevice, surveyId, action);
    	}
    }

	@Override
	public EMResultReceiver getResultReceiver() {
		return null;
	}
	
	/**
	 * An id containing "initial" wins over "demographic", so "initial_demographic_v2" becomes
	 * "mobile_initial_survey"; other ids pass through unchanged, and null becomes
	 * "unknown_survey".
	 */
	public static String getSurveyName(String aSurveyId){
		String lName = aSurveyId;
		if (aSurveyId == null){
			lName = "unknown_survey";
		}else if(aSurveyId.contains("initial")){
			lName = "mobile_initial_survey";
		}else if(aSurveyId.contains("demographic")){
			lName = "mobile_demographic_survey";
		}
		
		return lName;
	}
	
	/**
	 * Matches exact names only, so it expects the output of getSurveyName.
	 */
	public static boolean blockRepeat(String aName){
		String sArray[] = {"mobile_initial_survey", "mobile_demographic_survey"};
		List<String> lWords = Arrays.asList(sArray);
		return lWords.contains(aName);
	}

}
