/*
 * Turns each server call into a list of name/value pairs and sends them all through sendRequest,
 * which packs them into one JSON string and starts EMRestService with an ACTION_SYNC intent. The
 * reply goes back through the ResultReceiver taken from the device's context, so requests only go
 * out when that context implements EMRestResultHandler; otherwise they are dropped without notice.
 * Most calls identify the device with user_device_id and token from its sync data. register
 * instead sends hardware identifiers, the stored referrer and location. Calls return nothing to
 * the caller; results arrive only through the receiver.
 */
package com.garvatec.core.rest;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTUserProfile;
import com.garvatec.core.receiver.EMReferrerReceiver;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EMRestMethods {
	
	/**
	 * Shared dispatcher for every call below. It adds the "method" pair to the caller's own list,
	 * so that list is changed and must accept additions. Pairs are copied into a JSONObject in
	 * list order, so when two pairs share a name the later value wins.
	 */
	public static void sendRequest(final EMCoreUserDevice userDevice, String method, List<NameValuePair> params) {
		if (userDevice == null) {
			return;
		}
		
		// The context also has to supply the ResultReceiver that the service reports to. A context
		// without EMRestResultHandler means nothing is sent and nothing is reported.
		if (userDevice.getContext() instanceof EMRestResultHandler) {
    		final Intent intent = new Intent(Intent.ACTION_SYNC, null, userDevice.getContext(), EMRestService.class);
    		intent.putExtra("RECEIVER", ((EMRestResultHandler) userDevice.getContext()).getResultReceiver());
    		intent.putExtra("METHOD", method);
    		
    		// Only a register call with a known location carries these extras. The coordinates
    		// travel as intent extras as well as inside PARAMS.
    		if (method.equals("register") && userDevice.hasLocation()) {
    			intent.putExtra("QUERY_CITY_NAME", true);
    			intent.putExtra("LATITUDE", userDevice.getLatitude());
    			intent.putExtra("LONGITUDE", userDevice.getLongitude());
    		}
    		
    		// Because this pair is added last, it overrides any "method" pair the caller put in
    		// the list.
    		params.add(new BasicNameValuePair("method", method));
    		
			// Assemble parameter keys and values into a json object
    		final JSONObject parametersJSONObj = new JSONObject();
    		
    		// With org.json, put with a null value removes the key. Any parameter whose value is
    		// null, such as an absent email, is therefore left out of PARAMS.
    		try {
	    		for (NameValuePair parameter : params) {
		    		parametersJSONObj.put(parameter.getName(), parameter.getValue());
	    		}
	    		
	    		intent.putExtra("PARAMS", parametersJSONObj.toString());
	    		userDevice.getContext().startService(intent);
    		} catch (Exception e) {
    			// Both JSON errors and a failed startService end here, and the user sees a generic
    			// error message.
    			EMMasterUtil.showMessage(userDevice.getContext(), userDevice.getContext().getResources().getString(R.string.we_have_encountered_an_error));
    		}
		}
	}
	
	// ======================================================================================================================================================
	// EMCoreUserDevice REST METHODS
	// ======================================================================================================================================================
	
	public static void requestCustomerSupport(final EMCoreUserDevice userDevice, String topicCode, String email) {
    	// getSyncData() is read before sendRequest's null check, so a null userDevice throws here
    	// instead of being ignored. The same holds for every method that reads sync data.
    	List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		params.add(new BasicNameValuePair("topic_code", topicCode));
		params.add(new BasicNameValuePair("email", email));
		sendRequest(userDevice, "request_customer_support", params);
	}
	
	/**
	 * Builds the largest request. It sends device identifiers first, then optional location and
	 * region fields, and then the user profile fields that EMTUserProfile.setParams adds.
	 */
	public static void register(final EMCoreUserDevice userDevice) {
		if (EMCoreConstant.DEBUG) {
			Log.v(userDevice.getClass().getSimpleName(), "register");
		}
		
    	List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("phone_number", userDevice.getPhoneNumber()));
		params.add(new BasicNameValuePair("imei", userDevice.getImei()));
		params.add(new BasicNameValuePair("make", userDevice.getMake()));
		params.add(new BasicNameValuePair("model", userDevice.getModel()));
		params.add(new BasicNameValuePair("fingerprint", userDevice.getFingerprint()));
		params.add(new BasicNameValuePair("subscriber_id", userDevice.getSubscriberId()));
		params.add(new BasicNameValuePair("common_operator_name", userDevice.getCommonOperatorName()));
		params.add(new BasicNameValuePair("mac_address", userDevice.getMacAddress()));
		params.add(new BasicNameValuePair("android_id", userDevice.getAndroidId()));
		params.add(new BasicNameValuePair("xd", userDevice.getXd()));
		// Sends an empty string if the referrer broadcast never arrived, because getReferrer
		// defaults to "".
		params.add(new BasicNameValuePair("referrer", EMReferrerReceiver.getReferrer(userDevice.getContext())));
		params.add(new BasicNameValuePair("GoogleRegistrationId", userDevice.getGoogleRegistrationId()));
		// Sent as the text "true" or "false".
		params.add(new BasicNameValuePair("is_rooted", Boolean.toString(EMMasterUtil.isDeviceRooted())));
		params.add(new BasicNameValuePair("timezone", TimeZone.getDefault().getID()));
				
		// Called before the latitude and longitude reads below so that they see its result.
		userDevice.setLocation();

		// A zero coordinate counts as "no fix" and is left out. For example, a latitude of 0.0 is
		// omitted, while 12.5 is sent as "12.5". The null check must come first because the
		// comparison with 0f unboxes the value.
		if (userDevice.getLatitude() != null && userDevice.getLatitude() != 0f) {
			params.add(new BasicNameValuePair("latitude", Double.toString(userDevice.getLatitude())));
		}
		
		if (userDevice.getLongitude() != null && userDevice.getLongitude() != 0f) {
			params.add(new BasicNameValuePair("longitude", Double.toString(userDevice.getLongitude())));
    	}
		
		// City, zip code and country code are only sent when non-empty.
		if (!TextUtils.isEmpty(userDevice.getCityName())) {
			params.add(new BasicNameValuePair("city_name", userDevice.getCityName()));
		}
		
		if (!TextUtils.isEmpty(userDevice.getZipCode())) {
			params.add(new BasicNameValuePair("zip_code", userDevice.getZipCode()));
		}
		
		if (!TextUtils.isEmpty(userDevice.getCountryCode())) {
			params.add(new BasicNameValuePair("country_code", userDevice.getCountryCode()));
		}
		
		params.add(new BasicNameValuePair("reward_mode", userDevice.getRewardModeStr()));
		
		// Tells EMTUserProfile.setParams whether selected_operator_name is already in the list.
		boolean selectedOperatorAdded = false;
    	if (!TextUtils.isEmpty(userDevice.getSelectedOperatorName())) {
    		params.add(new BasicNameValuePair("selected_operator_name", userDevice.getSelectedOperatorName()));
    		
    		selectedOperatorAdded = true;
    	}
		
		String installerPackageName = userDevice.getInstallerPackageName();
		if (!TextUtils.isEmpty(installerPackageName)) {
			params.add(new BasicNameValuePair("package_name", installerPackageName));
		}
		
		params.add(new BasicNameValuePair("register_information", userDevice.getDeviceRegisterInformation()));
		
		// Profile pairs are appended after all device fields and before sendRequest adds "method".
		EMTUserProfile.setParams(params, userDevice.getUserProfile(), selectedOperatorAdded);
		
		sendRequest(userDevice, "register", params);
	}
	
	/**
	 * Identifies the device by IMEI alone, without user_device_id or token.
	 */
	public static void logPreReg(final EMCoreUserDevice userDevice, String aMsg) {
    	List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("imei", userDevice.getImei()));
		params.add(new BasicNameValuePair("message", aMsg));
		sendRequest(userDevice, "log_prereg_message", params);
	}
	
	public static void logAgentRunning(final EMCoreUserDevice userDevice) {
    	List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		
		sendRequest(userDevice, "log_agent_running", params);
	}
	
	public static void logAgentStopped(final EMCoreUserDevice userDevice) {
    	List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		
		sendRequest(userDevice, "log_agent_stopped", params);
	}
	
	public static void logSurveyAction(final EMCoreUserDevice userDevice, String questionnaireId, String action) {
    	List<NameValuePair> params = new LinkedList<NameValuePair>();
		
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		
		params.add(new BasicNameValuePair("questionnaire_id", questionnaireId));
		params.add(new BasicNameValuePair("action", action));
		
		sendRequest(userDevice, "log_survey_action", params);
	}
	
	public static void logClientMessage(final EMCoreUserDevice userDevice, String aMsg) {
    	List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		params.add(new BasicNameValuePair("message", aMsg));
		sendRequest(userDevice, "log_client_message", params);
	}
	
	/**
	 * Plain form request that carries only the reward id along with the device credentials.
	 */
	public static void getForm(final EMCoreUserDevice userDevice, String rewardId) {
    	List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		params.add(new BasicNameValuePair("reward_id", rewardId));
		
		sendRequest(userDevice, "get_form", params);
	}
	
	public static void getForm(final EMCoreUserDevice userDevice, String rewardId, String facebookUserId, String facebookFirstName, String facebookLastName, String facebookGender, String facebookEmail, String facebookBirthday,
			double facebookLatitude, double facebookLongitude, String facebookStreet, String facebookCity, String facebookState, String facebookZipCode, String facebookCountry, String otherDtlsString) {
		// The whole parameter list, presumably including the credentials, comes from
		// getFacebookParams rather than being built here.
		final List<NameValuePair> params = userDevice.getFacebookParams(rewardId, facebookUserId, facebookFirstName, facebookLastName, facebookGender, facebookEmail, facebookBirthday,
				facebookLatitude, facebookLongitude, facebookStreet, facebookCity, facebookState, facebookZipCode, facebookCountry, otherDtlsString);
		
		sendRequest(userDevice, "get_form", params);
	}
	
	public static void saveFacebookData(final EMCoreUserDevice userDevice, final Context context, String facebookUserId, String facebookFirstName, String facebookLastName, String facebookGender, String facebookEmail, String facebookBirthday,
			Double facebookLatitude, Double facebookLongitude, String facebookStreet, String facebookCity, String facebookState, String facebookZipCode, String facebookCountry, String otherDtlsString) {
		// Passes null as the reward id. Under the JSONObject null rule in sendRequest, that pair
		// is left out of PARAMS if getFacebookParams adds it.
		final List<NameValuePair> params  = userDevice.getFacebookParams(null, facebookUserId, facebookFirstName, facebookLastName, facebookGender, facebookEmail, facebookBirthday,
				facebookLatitude, facebookLongitude, facebookStreet, facebookCity, facebookState, facebookZipCode, facebookCountry, otherDtlsString);
		
		sendRequest(userDevice, "process_facebook_data", params);
	}
	
	/*
	 * ********************************
	 * ADDITIONAL DATA - Begin
	 * ********************************
	 */
	public static void logCrashReport(final EMCoreUserDevice userDevice, final Context context, final List<NameValuePair> params) {
		// Adds the credentials to the caller's list, so the caller's list is changed and must
		// accept additions.
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		
		sendRequest(userDevice, "log_crash", params);
	}
	/*
	 * ********************************
	 * ADDITIONAL DATA - End
	 * ********************************
	 */
	
	/*
	 * ********************************
	 * FORM - Begin
	 * ********************************
	 */
	
	@SuppressWarnings("deprecation")
	public static void submit(final EMCoreUserDevice userDevice, final EMTForm form) {
		// Gson turns the whole form object into one JSON string, which is sent as a single
		// form_json value inside PARAMS.
		final Gson gson = new Gson();
		
		final String formJson = gson.toJson(form);
				
		if (EMCoreConstant.DEBUG) {
			// Debug builds log the pretty-printed form JSON line by line.
			Log.d("", "submit");
			EMMasterUtil.lineByLineLog("formJson: ", EMMasterUtil.formatJsonString(formJson));
		}
		
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		params.add(new BasicNameValuePair("form_json", formJson));
		
		sendRequest(userDevice, "submit", params);
	}
	
	/*
	 * ********************************
	 * FORM - End
	 * ********************************
	 */
	
	public static void uploadBinaryData(final EMCoreUserDevice userDevice, final byte[] anImage) {
    	List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		// NO_WRAP gives a single-line Base64 string that is about 4/3 the size of the input. For
		// example, 3000 bytes become 4000 characters, and the whole string is embedded in the
		// intent extra.
		params.add(new BasicNameValuePair("base_64_data", Base64.encodeToString(anImage, Base64.NO_WRAP)));
		
		sendRequest(userDevice, "upload_data", params);
	}
	
	public static void redeem(final EMCoreUserDevice userDevice, String retailerProductId, String email) {
		// Passes a null phone, so no phone_number pair is sent.
		redeem(userDevice, retailerProductId, email, null);
	}
	
	public static void redeemPln(final EMCoreUserDevice userDevice, String retailerProductId, String email, String plnNumber, String phoneNumber) {
		// Joins the two values with an underscore, so "123" and "0812" become "123_0812". A null
		// part becomes the text "null". Because the result is never null, phone_number is always
		// sent from this path.
		redeem(userDevice, retailerProductId, email, plnNumber + "_" + phoneNumber);
	}
	
	public static void redeem(final EMCoreUserDevice userDevice, String retailerProductId, String email, String redemptionPhoneNumber) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		params.add(new BasicNameValuePair("retailer_product_id", retailerProductId));
		params.add(new BasicNameValuePair("email", email));
		// Only the plain redeem overload passes null here.
		if (redemptionPhoneNumber != null) {
			params.add(new BasicNameValuePair("phone_number", redemptionPhoneNumber));
		}
		
		sendRequest(userDevice, "redeem", params);
	}
	
	public static void setAdvertisingId(final EMCoreUserDevice userDevice) {
		try {
	        // AdvertisingIdClient.getAdvertisingIdInfo blocks and must not run on the main thread,
	        // so the lookup and the send both run on a new thread.
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	            	// Any failure in the lookup or the send is dropped, and no request is made.
	            	try {
		                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(userDevice.getContext());
		                if (adInfo != null) {
		                	List<NameValuePair> params = new LinkedList<NameValuePair>();
		                	params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		                	params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		                	params.add(new BasicNameValuePair("advertising_id", adInfo.getId()));
		                	sendRequest(userDevice, "set_advertising_id", params);
		                }
		                
	            	} catch (Exception e) {
	            	}
	           }
	        }).start();

		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends only the credentials; the server decides what to return through the result receiver.
	 */
	public static void sync(final EMCoreUserDevice userDevice) {
		List<NameValuePair> params = new LinkedList<NameValuePair>();
		params.add(new BasicNameValuePair("user_device_id", userDevice.getSyncData().userDeviceId));
		params.add(new BasicNameValuePair("token", userDevice.getSyncData().token));
		
		sendRequest(userDevice, "sync", params);
	}
}
