/*
 * Names the remote method names the client can call as string constants and marks some of them as
 * background calls. isBackgroundMethod is a static lookup that reads no shared state, so calls
 * need no set order.
 */
package com.garvatec.constants;

public class EMConstantMethods {

	//misc constants
	public static final String METHOD_UPLOAD_DATA = "upload_data";
	public static final String METHOD_REGISTER = "register";
	public static final String METHOD_REDEEM = "redeem";
	public static final String METHOD_DEBUG = "debug_app";
	public static final String METHOD_SYNC = "sync";
	public static final String METHOD_SUBMIT = "submit";
	public static final String METHOD_GET_FORM = "get_form";
	public static final String METHOD_LOG_CLIENT_MESSAGE = "log_client_message";
	public static final String METHOD_SET_ADVERTISING_ID = "set_advertising_id";
	public static final String METHOD_LOG_SURVEY_ACTION = "log_survey_action";
	public static final String METHOD_OTHER_APP_ELIGIBILITY = "other_app_eligibility";
	public static final String METHOD_REQUEST_CUSTOMER_SUPPORT = "request_customer_support";
	public static final String METHOD_PROCESS_FACEBOOK_DATA = "process_facebook_data";	
	public static final String METHOD_LOG_METRIC_ACTION = "log_metric_action";
	public static final String METHOD_LOG_PREREG_MESSAGE = "log_prereg_message";
	public static final String METHOD_LOG_AGENT_RUNNING = "log_agent_running";
	public static final String METHOD_LOG_AGENT_STOPPED = "log_agent_stopped";
	public static final String METHOD_LOG_CRASH = "log_crash";	
	
	/**
	 * Returns true for seven names: upload_data, debug_app, log_client_message,
	 * set_advertising_id, log_survey_action, log_metric_action and log_prereg_message. Every other
	 * constant here returns false, including register, redeem, sync, submit, get_form and the
	 * agent and crash log names. Matching uses String.equals, so "SYNC" or " sync" does not match
	 * sync.
	 */
	public static boolean isBackgroundMethod(String aMethod) {

		boolean isBackgroundMethod = false;
		
		// A switch on a null String throws NullPointerException, so this guard is what turns null
		// into false.
		if (aMethod != null) {
			switch (aMethod) {
			
			case EMConstantMethods.METHOD_UPLOAD_DATA:
			case EMConstantMethods.METHOD_DEBUG:
			case EMConstantMethods.METHOD_LOG_CLIENT_MESSAGE:
			case EMConstantMethods.METHOD_SET_ADVERTISING_ID:
			case EMConstantMethods.METHOD_LOG_SURVEY_ACTION:
			case EMConstantMethods.METHOD_LOG_METRIC_ACTION:
			case EMConstantMethods.METHOD_LOG_PREREG_MESSAGE:
				isBackgroundMethod = true;
				break;
			default:
				isBackgroundMethod = false;
				break;
			}
		}
		
		return isBackgroundMethod;
	}		
	
}
