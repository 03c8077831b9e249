package com.lannelix.mpm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Adds the per-country default profile and reward mode to the core user device, plus
 * once-per-period actions whose last run dates are kept in the "APP_DATA" preferences.
 */
public class EMMpmUserDevice extends EMCoreUserDevice {

	/**
	 * Added to a date with time_measurement, so 1 with Calendar.DATE means one calendar day
	 * between runs.
	 */
	int duration_to_ask_again = 1;
	// Calendar field for calculating the time period
	int time_measurement = Calendar.DATE;
 
	private EMMpmUserDevice(Context c) {
		this.context = c;
	}

	/**
	 * init() reads getCountryCode() through setDefaultProfile(), so it runs after load().
	 */
	public static EMMpmUserDevice create(Context c){
		EMMpmUserDevice uD = new EMMpmUserDevice(c);
		EMMasterUtil.getSharedPrefs(c);
		uD.load();
		uD.init();
		return uD;
	}

	@Override
	protected void init(){
		super.init();
		setDefaultProfile();
	}
	
	/**
	 * commit() writes synchronously, and its boolean result is ignored here.
	 */
	private void setDefaultProfile() {
		// check default profile, and set it in CIQ default
		String defaultProfile = EMAppConfig.getDefaultProfile(getCountryCode());
		SharedPreferences sharedPrefs = EMMasterUtil.getSharedPrefs(getContext());
		SharedPreferences.Editor editor = sharedPrefs.edit();
	    editor.putString("ciq_default_profile", defaultProfile);
	    editor.commit();
	}


	@Override
	public int getRewardModeInt(){
		return EMAppConfig.getEMRewardMode(getCountryCode());
	}
	
	/**
	 * The date is written once sendRequest returns; nothing in this method checks the request's
	 * outcome.
	 */
	public void logMetricAction(String metricId, String action, String result) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", this.getUserDeviceId()));
		params.add(new BasicNameValuePair("token", this.getToken()));
		params.add(new BasicNameValuePair("metric_id", metricId));
		params.add(new BasicNameValuePair("result", result));
	    params.add(new BasicNameValuePair("action", action));
		
		EMRestMethods.sendRequest(this, "log_metric_action", params);
		
		// set the time last metric data was successfully uploaded
		SharedPreferences appData = context.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
		// Dates are stored at day precision, so the time of day is dropped and every check below
		// works in whole days.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		String aDate = sdf.format(Calendar.getInstance().getTime());
		
		saveProcessingDate("LAST_DATE_METRIC_SUBMITED_SUCCESSFULLY", aDate, appData.edit());
	}
	
	
	/*
	 * This method is used when there is neccesity to check if:
	 * a) enough time has passed from the last time an action 
	 *  was attempted and successful
	 * b) enough time has passed since last time last time it failed 
	 * 
	 * This is valid yes or no question
	 * It does not try to run the method, only to check if it may ba run for one period
	 * 
	 */
	@SuppressLint("SimpleDateFormat")
	public boolean checkToAskUser(String aDate){
		
		// check if there is statistics for last time user has processed the survey 
		SharedPreferences appData = context.getSharedPreferences("APP_DATA",Context.MODE_PRIVATE);
		boolean toDo=true;
		
		// aDate is the preferences key, not a date; its stored value is a dd/MM/yyyy string.
		String dateAskedStr = appData.getString(aDate, "");
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		Calendar c = Calendar.getInstance();
		// current date formated as string
		Date currDate = c.getTime();
		// set the calendar to show if current time would be closer to day 
		// and not to check one day forward since try			
		c.add(time_measurement, duration_to_ask_again);
     		 
		// The first call stores today and answers true, so the next true can come on the following
		// day at the earliest.
		if(dateAskedStr.isEmpty()){
		    //save the current date as last 
			saveProcessingDate(aDate, sdf.format(currDate), appData.edit());
			toDo=true;
		}else{
				try {
					// set to calendar the time of the last action
					Date dateToAskAgain = sdf.parse(dateAskedStr);
					// The parsed date is midnight of the stored day, and it replaces the earlier
					// add on the calendar. Example: stored day D plus one day is midnight of D+1,
					// so before(currDate) becomes true on day D+1, just after midnight.
					c.setTime(dateToAskAgain);
					// add time interval to check RECURENCE
					c.add(time_measurement, duration_to_ask_again); 
					// compare to the current date
					// if the asked again date is before the current than is time to do the action
					// and update the shared preference with the new date
					if(c.getTime().before(currDate)){
						saveProcessingDate(aDate, sdf.format(currDate), appData.edit());
						// returns to do the action
						toDo=true;
					}else{
						toDo=false;
					}
				} catch (ParseException e) {
					// The unparseable value is not overwritten, so every later call for this key
					// also returns false.
					toDo=false;
				}	 
			}  
		
		return toDo;
	}
	
	
	/*
	 * This method accept String aAction that identifies action to try execute 
	 * and the last time that action is Asked/Executed
	 * given in SharedPreferences
	 */
	public void checkAndRunAction(String aAction){
		   
		// check if there is statistics for last time user has processed the survey 
		SharedPreferences appData = context.getSharedPreferences("APP_DATA",Context.MODE_PRIVATE);
		String dateAskedStr = appData.getString(aAction, "");
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		Calendar c = Calendar.getInstance();
		// current date formated as string
		Date currDate = c.getTime();
		// set the calendar to show if current time would be closer to day 
		// and not to check one day forward since try			
		c.add(time_measurement, duration_to_ask_again);
 		 
		// The action runs before the date is saved, so if runAction throws, nothing is stored and
		// the next call tries again.
		if(dateAskedStr.isEmpty()){
		    //action has never been tried
			// do it now
			runAction(aAction);
		    //save the current date as last 
			saveProcessingDate(aAction, sdf.format(currDate), appData.edit());
		}else{
				try {
					// set to calendar the time of the last action
					Date dateToAskAgain = sdf.parse(dateAskedStr);
					c.setTime(dateToAskAgain);
					// add time interval to check RECURENCE
					c.add(time_measurement, duration_to_ask_again); 
					// compare to the current date
					// if the asked again date is before the current than is time to do the action
					// and update the shared preference with the new date
					if(c.getTime().before(currDate)){
						runAction(aAction);
						saveProcessingDate(aAction, sdf.format(currDate), appData.edit());
					}
				} catch (ParseException e) {
					// Nothing runs and nothing is saved, so each later call for this key ends here
					// too.
					if(EMCoreConstant.DEBUG)e.printStackTrace();
				}	 
			}  
	
	}
	
	public void runAction(String aAction)
	{
		// Only "LAST_DATE_METRIC_SUBMITED" does work. The other two keys and unknown keys do
		// nothing, and a null key throws.
		if(aAction.compareTo("LAST_DATE_METRIC_ASKED")==0){
		}
		else
		if(aAction.compareTo("LAST_DATE_METRIC_SUBMITED")==0){
			// trigger the metric upload
			sendMetricUpload();
		}
		else
		if(aAction.compareTo("LAST_DATE_METRIC_SUBMITED_SUCCESSFULLY")==0){
			
		}
	}
	 
	/**
	 * Each caller passes a fresh editor, and commit() persists before this returns.
	 */
	void saveProcessingDate(String action, String aDate, SharedPreferences.Editor aEditor){
		aEditor.putString(action, aDate);
		aEditor.commit();
	}
	
	public void sendMetricUpload()
	{
		Intent tmpIntent = new Intent();
		// This action and the DEFAULT category must match the filter registered in EMReciever,
		// which submits the metric data when it receives the broadcast.
		tmpIntent.setAction("com.ralvetor.mobile_performance.UPLOADAHE9");
		tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);
		context.sendBroadcast(tmpIntent);
		
	}
	 
}
