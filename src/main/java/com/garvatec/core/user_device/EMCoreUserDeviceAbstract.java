/*
 * Holds the device and account state for a rewards client: hardware and network identifiers,
 * location, country and server sync data, and turns them into display strings and request
 * parameters. loadDefault reads persisted values, initDefault fills whatever is still empty from
 * telephony, build, Wi-Fi, traffic and location services, and storeDefault writes them back, while
 * subclasses supply init, load, store and processSyncData. Debug overrides from configuration keys
 * run after both loading and initialising, so they win over stored and system values. Sync-derived
 * values live in one EMTSyncData object, and region and operator lists are parsed lazily and
 * cached.
 */
package com.garvatec.core.user_device;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.google_apis.EMLocationHandler;
import com.garvatec.core.google_apis.EMLocationHolder;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.model.EMTActionItem;
import com.garvatec.core.model.EMTInviteConfig;
import com.garvatec.core.model.EMTOperator;
import com.garvatec.core.model.EMTPopupSurvey;
import com.garvatec.core.model.EMTRegion;
import com.garvatec.core.model.EMTRegionList;
import com.garvatec.core.model.EMTRetailer;
import com.garvatec.core.model.EMTRetailerProduct;
import com.garvatec.core.model.EMTSyncData;
import com.garvatec.core.model.EMTTransaction;
import com.garvatec.core.model.EMTUserProfile;
import com.garvatec.core.util.EMMasterUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Subclasses must assign context before calling any method that reads preferences, resources or
 * system services; the constructor only creates an empty sync data object.
 */
public abstract class EMCoreUserDeviceAbstract {

	protected static final String TAG = "EMCoreUserDeviceAbst";

	/**
	 * Also tested for EMLocationHolder, which routes location lookups through its handler instead
	 * of LocationManager.
	 */
	protected Context context;

	// derived from system
	private String commonOperatorName = null;
	private String phoneNumber = null;
	private String subscriberId = null;
	private String make = null;
	private String model = null;
	private String imei = null;
	private String fingerprint = null;

	private Double latitude = null;
	private Double longitude = null;
	private String cityName = null;
	private String zipCode = null;

	private String macAddress = null;
	private String androidId = null;

	/**
	 * Holds a JSON array of four TrafficStats byte counters in the order total sent, total
	 * received, mobile sent, mobile received; like fingerprint it is neither loaded nor stored, so
	 * initDefault rebuilds it on each new instance.
	 */
	private String xd = null;
	private String countryCode = null;	

	private String selectedOperatorName = null;

	private String googleRegistrationId = null;

	/**
	 * Set by getRegion once a matching region is found; null means no match has been cached yet.
	 */
	private EMTRegion region = null;	
	/**
	 * Cached result of getOperators; once set it is returned unchanged until setOperators replaces
	 * it.
	 */
	private List<EMTOperator> operators = null;
	private EMTUserProfile userProfile = null;
	
	
	// derived from processSync
	private EMTSyncData mSyncData = null;

	/**
	 * Starting with an empty EMTSyncData keeps the sync getters from dereferencing null before the
	 * first load or sync.
	 */
	protected EMCoreUserDeviceAbstract() {
		mSyncData = new EMTSyncData();
	}

	/**
	 * Returns a fixed string that does not depend on any device state.
	 */
	public String getDeviceRegisterInformation() {
		return "-"+"com.garvatec.core:release";
	}

	/**
	 * Missing strings load as "" and missing coordinates as 0.0, so afterwards the string fields
	 * read here are non-null and hasLocation stays false until a real fix arrives. Fingerprint, xd
	 * and the Google registration id are not read here. Debug overrides run last so they replace
	 * stored values.
	 */
	protected void loadDefault() {

		SharedPreferences appData = EMMasterUtil.getSharedPrefs(context);

		// from sync
		mSyncData.userDeviceId = appData.getString("USER_DEVICE_ID", "");
		mSyncData.token = appData.getString("TOKEN", "");
		mSyncData.email = appData.getString("EMAIL", "");
		
		// from system
		commonOperatorName = appData.getString("COMMON_OPERATOR_NAME", "");
		phoneNumber = appData.getString("PHONE_NUMBER", "");
		subscriberId = appData.getString("SUBSCRIBER_ID", "");
		make = appData.getString("MAKE", "");
		model = appData.getString("MODEL", "");		
		imei = appData.getString("IMEI", "");
		macAddress = appData.getString("MAC_ADDRESS", "");
		androidId = appData.getString("ANDROID_ID", "");
		
		// Coordinates are persisted as floats, so a value saved as -36.8484597 comes back as the
		// nearest float, keeping about seven significant digits.
		Float lat = appData.getFloat("LATITUDE", (float) 0.0); 
		latitude = lat.doubleValue();

		Float lon = appData.getFloat("LONGITUDE", (float) 0.0); 
		longitude = lon.doubleValue();

		cityName = appData.getString("CITY_NAME", "");
		zipCode = appData.getString("ZIP_CODE", "");
		
		mSyncData.facebookUserId = appData.getString("FACEBOOK_USER_ID", "");
		countryCode = appData.getString("COUNTRY_CODE", "");
		selectedOperatorName = appData.getString("SELECTED_OPERATOR_NAME", "");
		
		mSyncData.thirdPartyXrefId = appData.getString("THIRD_PARTY_XREF_ID", "");
		
		mSyncData.regCount = appData.getString("REG_COUNT", "");

		setDebugValues();
	}

	
	/**
	 * Fills only fields that are still empty, so values restored by loadDefault are kept and
	 * system services are queried just for the gaps; telephony getters that return null leave null
	 * in the field. setLocation sets coordinates, city and zip, setDebugValues then overrides
	 * them, and setCountryCode runs last and does nothing if a stored or debug country code is
	 * already present.
	 */
	protected void initDefault() {

		TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (TextUtils.isEmpty(commonOperatorName)) {

			commonOperatorName = telephonyMgr.getNetworkOperatorName();
		}

		if (TextUtils.isEmpty(phoneNumber)) {
			phoneNumber = telephonyMgr.getLine1Number();
		}

		if (TextUtils.isEmpty(subscriberId)) {
			subscriberId = telephonyMgr.getSubscriberId();
		}

		if (TextUtils.isEmpty(make)) {
			make = android.os.Build.MANUFACTURER;
		}

		if (TextUtils.isEmpty(model)) {
			model = android.os.Build.MODEL;
		}

		if (TextUtils.isEmpty(imei)) {
			imei = telephonyMgr.getDeviceId();
		}

		if (TextUtils.isEmpty(fingerprint)) {
			fingerprint = android.os.Build.FINGERPRINT;
		}
		
		// Each step is null-checked because getSystemService and getConnectionInfo may return
		// null; the address then stays empty.
		if (TextUtils.isEmpty(macAddress)) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wInfo = wifiManager.getConnectionInfo();
				if (wInfo != null) {
					macAddress = wInfo.getMacAddress();
				}
			}
		}		

		if (TextUtils.isEmpty(androidId)) {
			androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID); 
		}		

		// The counters are read at this moment, so the array is a snapshot of traffic totals as
		// TrafficStats reports them now.
		if (TextUtils.isEmpty(xd)) { 			

			 JSONArray arr = new JSONArray();  
		        arr.put(TrafficStats.getTotalTxBytes());  
		        arr.put(TrafficStats.getTotalRxBytes());  
		        arr.put(TrafficStats.getMobileTxBytes());  
		        arr.put(TrafficStats.getMobileRxBytes()); 
			
			xd = arr.toString();
		}

		setLocation();
				
		setDebugValues();
		
		setCountryCode();		
	}

	
	/**
	 * Writes sync and system values through one editor and commits synchronously. latitude and
	 * longitude must be non-null here because floatValue is called on them. Country code and
	 * selected operator name are not written by this method; they are saved through
	 * EMMasterUtil.setStringValue where they change.
	 */
	protected void storeDefault() {
		SharedPreferences.Editor aEditor = EMMasterUtil.getEditor(context);
		if (EMCoreConstant.DEBUG) Log.d(TAG, "userDeviceId stored " + mSyncData.userDeviceId);

		aEditor.putString("USER_DEVICE_ID", mSyncData.userDeviceId);

		// from sync
		aEditor.putString("TOKEN", mSyncData.token);
		aEditor.putString("EMAIL", mSyncData.email);
		
		// from system
		aEditor.putString("COMMON_OPERATOR_NAME", commonOperatorName);
		aEditor.putString("PHONE_NUMBER", phoneNumber);
		aEditor.putString("SUBSCRIBER_ID", subscriberId);
		aEditor.putString("MAKE", make);
		aEditor.putString("MODEL", model);		
		aEditor.putString("IMEI", imei);
		aEditor.putString("MAC_ADDRESS", macAddress);
		aEditor.putString("ANDROID_ID", androidId);
		
		aEditor.putFloat("LATITUDE", latitude.floatValue());
		aEditor.putFloat("LONGITUDE", longitude.floatValue());
		
		aEditor.putString("CITY_NAME", cityName);
		aEditor.putString("ZIP_CODE", zipCode);
		aEditor.putString("FACEBOOK_USER_ID", mSyncData.facebookUserId);

		aEditor.putString("REG_COUNT", mSyncData.regCount);
		aEditor.putString("THIRD_PARTY_XREF_ID", mSyncData.thirdPartyXrefId);
		aEditor.putString("GOOGLE_REGISTRATION_ID", googleRegistrationId);

		aEditor.commit();
	}

	
	protected abstract void init();

	protected abstract void load();

	public abstract void processSyncData(EMTSyncData syncData);

	/**
	 * Replaces the whole sync data object with one built from syncData, so values set earlier
	 * through setters such as setToken or setActiveStatus are discarded; then the subclass store
	 * runs.
	 */
	public void processSyncDataDefault(EMTSyncData syncData) {
		mSyncData = new EMTSyncData(syncData);
		
		store();
	}

	public abstract void store();

	/**
	 * Each debug helper replaces its field only when the configured value is non-empty, so an
	 * absent key leaves the real value alone.
	 */
	private void setCommonOperatorDebug() {
		String commonOperatorDebug = EMMasterUtil.getStringValue(context, "COMMON_OPERATOR_DEBUG");
		if (!TextUtils.isEmpty(commonOperatorDebug)) {
			commonOperatorName = commonOperatorDebug;
		}
	}
	
	private void setPhoneNumberDebug() {
		String phoneNumberDebug = EMMasterUtil.getStringValue(context, "PHONE_NUMBER_DEBUG");
		if (!TextUtils.isEmpty(phoneNumberDebug)) {
			phoneNumber = phoneNumberDebug;
		}
	}
	
	/**
	 * A coordinate string that does not parse is ignored and the previous value kept.
	 */
	private void setLocationDebug() {
		String latitudeDebug = EMMasterUtil.getKeyValue(context, "KEY_CONFIG_LATITUDE_DEBUG");
		if (!TextUtils.isEmpty(latitudeDebug)) {
			try {
				latitude = Double.parseDouble(latitudeDebug);
			} catch (NumberFormatException aEx) {
				
			}
		}
		
		String longitudeDebug = EMMasterUtil.getKeyValue(context, "KEY_CONFIG_LONGITUDE_DEBUG");
		if (!TextUtils.isEmpty(longitudeDebug)) {
			try {
				longitude = Double.parseDouble(longitudeDebug);
			} catch (NumberFormatException aEx) {
				
			}
		}

		String countryCodeDebug = EMMasterUtil.getStringValue(context, "COUNTRY_CODE_DEBUG");
		if (!TextUtils.isEmpty(countryCodeDebug)) {
			countryCode = countryCodeDebug;
		}
		
		// Runs on every call, even with no override, so whatever country code is current at this
		// point gets persisted.
		EMMasterUtil.setStringValue(context, "COUNTRY_CODE", countryCode);		
		
		String zipCodeDebug = EMMasterUtil.getKeyValue(context, "KEY_CONFIG_ZIPCODE_DEBUG");
		if (!TextUtils.isEmpty(zipCodeDebug)) {
			zipCode = zipCodeDebug;
		}

		String cityDebug = EMMasterUtil.getKeyValue(context, "KEY_CONFIG_CITY_DEBUG");
		if (!TextUtils.isEmpty(cityDebug)) {
			cityName = cityDebug;
		}
		
	}	
	
	private void setImeiDebug() {
		String imeiDebug = EMMasterUtil.getKeyValue(context, "IMEI_DEBUG");
		if (!TextUtils.isEmpty(imeiDebug)) {
			imei = imeiDebug; 
		}
	}	
	
	private void setSubIdDebug() {
		String subIdDebug = EMMasterUtil.getKeyValue(context, "KEY_CONFIG_SUB_ID");
		if (!TextUtils.isEmpty(subIdDebug)) {
			subscriberId = subIdDebug; 
		}
	}	
	
	
	/**
	 * Called at the end of loadDefault and initDefault; setLocationDebug also runs inside
	 * setLocation, so location overrides apply after every fresh fix.
	 */
	protected void setDebugValues() {
		setCommonOperatorDebug();
		setPhoneNumberDebug();
		setImeiDebug();
		
		setLocationDebug();
		
		setSubIdDebug();
	}
	
	/**
	 * Builds form parameters in insertion order. user_device_id and token are always added;
	 * reward_id whenever it is non-null, even if empty; other strings only when non-empty;
	 * coordinates only when non-null. A non-empty facebookUserId is also stored in sync data and
	 * persisted as a side effect.
	 */
	public List<NameValuePair> getFacebookParams(String rewardId, String facebookUserId, String firstName, String lastName, String gender, String email, String birthday, Double fbLatitude, Double fbLongitude, String fbStreet, String fbCity, String fbState, String fbZipCode, String fbCountry, String otherDtlsString) {

		List<NameValuePair> params = new LinkedList<NameValuePair>();

		params.add(new BasicNameValuePair("user_device_id", mSyncData.userDeviceId));
		params.add(new BasicNameValuePair("token", mSyncData.token));

		if (rewardId != null) {
			params.add(new BasicNameValuePair("reward_id", rewardId));
		}

		if (!TextUtils.isEmpty(facebookUserId)) {
			setFacebookUserId(facebookUserId);
			params.add(new BasicNameValuePair("facebook_user_id", facebookUserId));
		}
		if (!TextUtils.isEmpty(firstName)) {
			params.add(new BasicNameValuePair("first_name", firstName));
		}

		if (!TextUtils.isEmpty(lastName)) {
			params.add(new BasicNameValuePair("last_name", lastName));
		}

		if (!TextUtils.isEmpty(gender)) {
			params.add(new BasicNameValuePair("gender", gender));
		}

		if (!TextUtils.isEmpty(email)) {
			params.add(new BasicNameValuePair("email", email));
		}

		if (!TextUtils.isEmpty(birthday)) {
			params.add(new BasicNameValuePair("birthday", birthday));
		}

		if (fbLatitude != null) {
			params.add(new BasicNameValuePair("latitude", Double.toString(fbLatitude)));
		}

		if (fbLongitude != null) {
			params.add(new BasicNameValuePair("longitude", Double.toString(fbLongitude)));
		}

		if (!TextUtils.isEmpty(fbStreet)) {
			params.add(new BasicNameValuePair("street", fbStreet));
		}

		if (!TextUtils.isEmpty(fbCity)) {
			params.add(new BasicNameValuePair("city", fbCity));
		}

		if (!TextUtils.isEmpty(fbState)) {
			params.add(new BasicNameValuePair("state", fbState));
		}

		if (!TextUtils.isEmpty(fbZipCode)) {
			params.add(new BasicNameValuePair("zip_code", fbZipCode));
		}

		if (!TextUtils.isEmpty(fbCountry)) {
			params.add(new BasicNameValuePair("country", fbCountry));
		}
		
		if (!TextUtils.isEmpty(otherDtlsString)) {
			params.add(new BasicNameValuePair("other_dtls_string", otherDtlsString));
		}
		
		return params;
	}

	public String getMacAddress() {
		return this.macAddress;
	}

	public String getAndroidId() {
		return this.androidId;
	}

	public String getCityName() {
		return this.cityName;
	}

	public String getCommonOperatorName() {
		return this.commonOperatorName;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public String getFingerprint() {
		return this.fingerprint;
	}

	public String getGoogleRegistrationId() {
		return this.googleRegistrationId;
	}

	public String getImei() {
		return this.imei;
	}

	public Double getLatitude() {
		return this.latitude;
	}

	public Double getLongitude() {
		return this.longitude;
	}

	public String getMake() {
		return this.make;
	}

	public String getModel() {
		return this.model;
	}
	
	public EMTSyncData getSyncData() {
		return mSyncData;
	}

	/**
	 * Filters the region's operators to those whose lowercased name appears inside the device's
	 * lowercased network operator name, or one of whose sub operator names does. Example: network
	 * name "Zeta Mobile NZ" becomes "zeta mobile nz"; an operator "Zeta" matches, and one named
	 * "Kappa" with sub name "mobile nz" also matches. If nothing matches or the name is empty, the
	 * full region list is returned; either result is cached.
	 */
	public List<EMTOperator> getOperators() {
		if (this.operators != null) {
			return this.operators;
		}
		EMTRegion region = getRegion();
		// A region without operators returns null without caching, so the region is checked again
		// on the next call.
		if ((region.operators == null) || (region.operators.size() == 0)) {
			return null;
		}
		
		String aCommonOperatorName = commonOperatorName.trim().toLowerCase();
				
		if (!TextUtils.isEmpty(aCommonOperatorName)) {

			if (EMCoreConstant.DEBUG) Log.d(TAG, "operators: " + Arrays.toString(region.operators.toArray()));
			
			List<EMTOperator> matchingOperators = new ArrayList<EMTOperator>();

			for (int i = 0; i < region.operators.size(); i++) {
			
				// Each operator is added at most once: the sub-name loop is skipped when the main
				// name matched and breaks on its first hit.
				if (aCommonOperatorName.contains(region.operators.get(i).commonOperatorName.toLowerCase())) {
				
					matchingOperators.add(region.operators.get(i));
				}
				else {
					if (region.operators.get(i).subOperatorNames != null) {
	
						for (int j = 0; j < region.operators.get(i).subOperatorNames.size(); j++) {
						
							if (aCommonOperatorName.contains(region.operators.get(i).subOperatorNames.get(j).toLowerCase())) {
								matchingOperators.add(region.operators.get(i));
								
								break;
							}
						}
					}
				}
			}
			
			if (matchingOperators.size() > 0) {
				this.operators = matchingOperators;
				return this.operators;
			}
		}
		this.operators = region.operators;					
		return region.operators;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	/**
	 * Parses the region_list string resource with Gson on every call until a region whose
	 * countryCode equals the current one exactly is found, then caches it. With no match it
	 * returns null and caches nothing. The comparison is case sensitive, so "US" does not match
	 * "us".
	 */
	public EMTRegion getRegion() {
		
		if (region == null) {
		
			String regionsJson = context.getResources().getString(R.string.region_list);
			EMTRegionList regionList = new Gson().fromJson(regionsJson, EMTRegionList.class);
				
			for (int i = 0; i < regionList.regions.size(); i++) {		
				if (regionList.regions.get(i).countryCode.equals(countryCode)) {			
					region = regionList.regions.get(i);				
					return region;				
				}
			}	
			return null;
		}
		
		return this.region;
	}

	public String getSelectedOperatorName() {
		return this.selectedOperatorName;
	}

	public String getSubscriberId() {
		return this.subscriberId;
	}
	
	public String getXd() {
		return this.xd;
	}

	public String getZipCode() {
		return this.zipCode;
	}
	
	public String getUserDeviceId() {
		return mSyncData.userDeviceId;
	}

	public String getToken() {
		return mSyncData.token;
	}

	public String getEmail() {
		return mSyncData.email;
	}

	/**
	 * Status flags arrive as strings; only the exact value "0" counts, and null gives false.
	 */
	public boolean isActiveStatusZero() {
		return (mSyncData.activeStatus != null) && (mSyncData.activeStatus.equals("0"));
	}

	/**
	 * Gives the same result as isActiveStatusZero.
	 */
	public boolean isMeterRunning() {
		return isActiveStatusZero();
	}

	public String getBalanceInCurrency() {
		return mSyncData.balanceInCurrency;
	}

	public String getCurrencyPerDay() {
		return mSyncData.currencyPerDay;
	}

	public String getCurrencyPerSurvey() {
		return mSyncData.currencyPerSurvey;
	}

	/**
	 * Uses the per-survey amount as the point booster amount.
	 */
	public String getCurrencyPerPointBooster() {
		return getCurrencyPerSurvey();
	}
	
	public @NonNull List<EMTTransaction> getHistory() {
		return mSyncData.getHistory();
	}

	public @NonNull List<EMTRetailer> getCatalog() {
		return mSyncData.getCatalog();
	}
	
	public @NonNull List<EMTActionItem> getActionItems() {
		return mSyncData.getActionItems();
	}
		
	public String getFacebookUserId() {
		return mSyncData.facebookUserId;
	}

	public boolean isTriggerUploadStatusTrue() {
		// Only the exact string "1" counts; null or any other value gives false.
		return (mSyncData.triggerUpload != null) && (mSyncData.triggerUpload.equals("1"));
	}

	public String getThirdPartyXrefId() {
		return mSyncData.thirdPartyXrefId;
	}

	public @NonNull EMTInviteConfig getInviteConfig() {
		return mSyncData.getInviteConfig();
	}

	public @Nullable EMTPopupSurvey getShowRewardData() {
		return mSyncData.getShowRewardData();
	}	
	
	/**
	 * These getShowReward accessors return "" when there is no popup data or the field is empty,
	 * so callers never get null from them.
	 */
	public String getShowRewardType() {
		return (getShowRewardData() == null || TextUtils.isEmpty(getShowRewardData().rewardType)) ? "" : getShowRewardData().rewardType;
	}

	public String getShowRewardId() {
		return (getShowRewardData() == null || TextUtils.isEmpty(getShowRewardData().rewardId)) ? "" : getShowRewardData().rewardId;
	}

	public String getShowRewardMsgKey() {
		return (getShowRewardData() == null || TextUtils.isEmpty(getShowRewardData().messageKey)) ? "" : getShowRewardData().messageKey;
	}
	
	public String getShowRewardMsg() {
		return (getShowRewardData() == null || TextUtils.isEmpty(getShowRewardData().messageHtml)) ? "" : getShowRewardData().messageHtml;
	}

	/**
	 * Finds the action item at the index sync data reports for the popup's rewardId and returns
	 * its short text; no popup or no such item gives "".
	 */
	public String getShowRewardName() {
		String showRewardName = "";
		
		if (getShowRewardData() == null) {
			showRewardName = "";
		}
		else {
			EMTActionItem aItem = getActionItem(getRewardIndex(getShowRewardData().rewardId));
				
			if (aItem == null) {
				showRewardName = "";
			}
			else {		
				showRewardName = aItem.shortText;
			}
		}
	
		return showRewardName;		
	}

	public String getShowRewardValue() {
	
		String showRewardValue="";
		
		if (getShowRewardData() == null) {
			showRewardValue = "";
		}
		else {
			EMTActionItem aItem = getActionItem(getRewardIndex(getShowRewardData().rewardId));
				
			if (aItem == null) {
				showRewardValue = "";
			}
			else {		
				showRewardValue = aItem.amountInCurrency;
			}
		}
	
		return showRewardValue;
	}

	/**
	 * Maps a transaction to a display label, comparing type names case-insensitively through
	 * toUpperCase. An empty type gives "", "ADMIN REWARD" gets a fixed label and unknown types
	 * return their name unchanged.
	 */
	public String getTransTypeString(EMTTransaction trans) {
		String transType = "";
		
		if (TextUtils.isEmpty(trans.transTypeName)) {
			return transType;
		}
		
		// Scans every retailer's products for an id equal to trans.xrefId. Example: symbol "$",
		// denomination "25" and retailer "ShopCo" give "$25 ShopCo " followed by the gift_card
		// string resource. With no hit the fixed "Gift Card" is used.
		if (trans.transTypeName.toUpperCase().equals("RETAIL")) {
			// refer catalog - compare retailerProductId with xrefId 
			if (mSyncData.getCatalog().size() > 0) {
				for (int i = 0; i < mSyncData.getCatalog().size(); i++) {
					EMTRetailer retailer = mSyncData.getCatalog().get(i);
					
					if ((retailer != null) && (retailer.retailerProducts.size() > 0)){
						
						for (int j = 0; j < retailer.retailerProducts.size(); j++) {
							EMTRetailerProduct retailerProduct = retailer.retailerProducts.get(j);
							
							if (retailerProduct.retailerProductId.equals(trans.xrefId)) {
								String symbol = EMMasterUtil.getCurrencySymbolByCountry(getCountryCode());
								
								transType = symbol + retailerProduct.denominationInDollars + " " + retailer.retailerName + " " + context.getResources().getString(R.string.gift_card) ; 
								return transType;								
							}
						}
					}
				}				
			}			
			transType = "Gift Card";
		} else if (trans.transTypeName.toUpperCase().equals("PRODUCT")) {
			
			// a single-retailer catalog gives the product denomination
			if (mSyncData.getCatalog().size() == 1) {
				EMTRetailer retailer = mSyncData.getCatalog().get(0);
				
				if ((retailer != null) && (retailer.retailerProducts.size() > 0)){
					
					for (int j = 0; j < retailer.retailerProducts.size(); j++) {
						EMTRetailerProduct retailerProduct = retailer.retailerProducts.get(j);
						
						if (retailerProduct.retailerProductId.equals(trans.xrefId)) {
							// Returns the bare denomination, without currency symbol or retailer
							// name, unlike the RETAIL branch.
							return retailerProduct.denominationInDollars; 								
						}
					}
				}
			}
			
			transType = "Mobile Reload";
			
		} else if (trans.transTypeName.toUpperCase().equals("ADMIN REWARD")) {
			transType = "Special Bonus Reward";
		} else {
			transType = trans.transTypeName;
		}

		return transType;
	}

	/**
	 * Keeps the transaction's own details when non-empty; otherwise RETAIL transactions get the
	 * default_details_display resource and other types keep their empty or null value.
	 */
	public String getTransDetailsDisplay(EMTTransaction trans) {
		String transDetailsDisplay = trans.detailsDisplay;
		if (TextUtils.isEmpty(trans.detailsDisplay)) {
			if (trans.transTypeName.toUpperCase().equals("RETAIL")) {
				transDetailsDisplay = context.getResources().getString(R.string.default_details_display); 
			}
		} else {
			transDetailsDisplay = trans.detailsDisplay;
		}
		return transDetailsDisplay;
	}
	
	public EMTActionItem getActionItem(int idx) {
		return mSyncData.getActionItem(idx);
	}

	public EMTActionItem getRewardBasedOnId(String aID) {
		return mSyncData.getActionItemBasedOnId(aID);
	}	
	
	public int getRewardIndex(String aRewardId) {
		return mSyncData.getRewardIndex(aRewardId);
	}	
	
	/**
	 * Linear search of action items by id returning the first matching position or -1; aRewardId
	 * must be non-null because equals is called on it.
	 */
	public int getRandomRewardIndex(String aRewardId) {
		
		List<EMTActionItem> actionItems = getActionItems();
		
		for (int idx = 0; idx < actionItems.size(); idx++) {
			if (aRewardId.equals(actionItems.get(idx).id)) return idx;			
		}
		
		return -1;
	}	
	
	/**
	 * Example: country "FR" is not listed in getRewardModeInt, so it yields REWARD_MODE_AT_MULTI
	 * and "AIRTIME"; "US" yields REWARD_MODE_GC, which falls to the default "GC".
	 */
	public String getRewardModeStr() {
		int rewardMode = getRewardModeInt();
		
		switch(rewardMode) {
    	case EMRewardMode.REWARD_MODE_AT:	    		
    		return "AIRTIME";
    	case EMRewardMode.REWARD_MODE_AT_MULTI:
    		return "AIRTIME";
    	case EMRewardMode.REWARD_MODE_NONE:
    		return "NONE";
    	default:
    		return "GC";
		}
	}
	
	/**
	 * The mode depends on the country code alone: US, NZ, JP and GB use gift cards, CW has none,
	 * and every other code, including null, gets multi airtime. Codes must be uppercase to match.
	 */
	public int getRewardModeInt() {
		if ((countryCode != null) && (countryCode.equals("US"))) return EMRewardMode.REWARD_MODE_GC; 
		if ((countryCode != null) && (countryCode.equals("NZ"))) return EMRewardMode.REWARD_MODE_GC; 
		if ((countryCode != null) && (countryCode.equals("CW"))) return EMRewardMode.REWARD_MODE_NONE; 
		if ((countryCode != null) && (countryCode.equals("JP"))) return EMRewardMode.REWARD_MODE_GC; 
		if ((countryCode != null) && (countryCode.equals("GB"))) return EMRewardMode.REWARD_MODE_GC; 

		return EMRewardMode.REWARD_MODE_AT_MULTI; 
	}
	
	public boolean isAirtimeMode() {		
		if ((getRewardModeInt() == EMRewardMode.REWARD_MODE_AT) || (getRewardModeInt() == EMRewardMode.REWARD_MODE_AT_MULTI)) return true;
		
		return false;
	}
	
	/**
	 * True as soon as any action item reports isInvite; getInviteRewardAmount returns the amount
	 * of that same first invite item, or null.
	 */
	public boolean isInviteAvailable() {
		for (EMTActionItem item : getActionItems()) {
			if (item.isInvite()) return true;
		}
		return false;
	}
	
	public String getInviteRewardAmount() {
		for (EMTActionItem item : getActionItems()) {
			if (item.isInvite()) return item.amountInCurrency;
		}
		return null;
	}
	
	public boolean hasActionItems() {
		return getActionItems().size() > 0;
	}

	public EMTUserProfile getUserProfile() {
		return this.userProfile;
	}
	
	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setCommonOperatorName(String commonOperatorName) {
		this.commonOperatorName = commonOperatorName;
	}

	/**
	 * Does nothing when a country code is already present. Otherwise tries in turn the SIM
	 * country, the network country for non-CDMA phone types, a reverse geocode of the current fix
	 * and the default locale's country; the first non-empty result is uppercased, normalised and
	 * persisted. Any exception stops the chain silently, leaving whatever value was reached.
	 */
	private void setCountryCode() {
		if (TextUtils.isEmpty(countryCode)) {
			try {
				TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				countryCode = telephonyMgr.getSimCountryIso();
								
				if (TextUtils.isEmpty(countryCode)) {
					if (telephonyMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
						countryCode = telephonyMgr.getNetworkCountryIso();
					}
				}
				if (TextUtils.isEmpty(countryCode)) {
					Location aLoc = lookupLocation();
					if (aLoc != null) {
						double lat = aLoc.getLatitude();
						double longt = aLoc.getLongitude();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
							if (Geocoder.isPresent()) {
			                    // Only the first address's country code is used.
			                    Geocoder gcd = new Geocoder(context, Locale.US);
			                    if (gcd != null) {
				                    List<Address> addresses = gcd.getFromLocation(lat, longt, 1);
				                    if (addresses != null && addresses.size() > 0) 
				                        countryCode = addresses.get(0).getCountryCode();    
				                }
							}
						}					
					}
				}
				if (TextUtils.isEmpty(countryCode)) {
					countryCode = Locale.getDefault().getCountry();
				}
				if (!TextUtils.isEmpty(countryCode)) {
					countryCode = countryCode.toUpperCase(Locale.US);				
					// map ISO3 country codes to their two-letter form
					if (countryCode.length() == 3) {
						// For example "NZL" is replaced by the country of the first locale whose
						// getISO3Country returns "NZL", giving "NZ"; a three-letter code with no
						// such locale is kept as is.
						Locale[] locales = Locale.getAvailableLocales();
					    for (int i = 0; i < locales.length; i++) {
					        if (countryCode.equals(locales[i].getISO3Country())) {
					        	countryCode = locales[i].getCountry();
					            break;
					        }
					    }		
					}
					EMMasterUtil.setStringValue(context, "COUNTRY_CODE", countryCode);
				}
			} catch (Exception aEx) {
				
			}
		}
	}

	public Context getContext() {
		return this.context;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	public void setGoogleRegistrationId(String googleRegistrationId) {
		this.googleRegistrationId = googleRegistrationId;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setOperators(List<EMTOperator> operators) {
		this.operators = operators;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setRegion(EMTRegion region) {
		this.region = region;
	}

	/**
	 * Persisted immediately, unlike most setters here, which change memory only until storeDefault
	 * runs.
	 */
	public void setSelectedOperatorName(String selectedOperatorName) {
		this.selectedOperatorName = selectedOperatorName;
		EMMasterUtil.setStringValue(context, "SELECTED_OPERATOR_NAME", selectedOperatorName);		
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}

	public void setXd(String xd) {
		this.xd = xd;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public void setActiveStatus(String activeStatus) {
		mSyncData.activeStatus = activeStatus;
	}

	public void setBalanceInCurrency(String balanceInCurrency) {
		mSyncData.balanceInCurrency = balanceInCurrency;
	}

	public void setCurrencyPerDay(String currencyPerDay) {
		mSyncData.currencyPerDay = currencyPerDay;
	}

	public void setCurrencyPerSurvey(String currencyPerSurvey) {
		mSyncData.currencyPerSurvey = currencyPerSurvey;
	}

	public void setEmail(String email) {
		mSyncData.email = email;
	}

	/**
	 * Persisted immediately as well as stored in the sync data.
	 */
	public void setFacebookUserId(String facebookUserId) {
		mSyncData.facebookUserId = facebookUserId;
		EMMasterUtil.setStringValue(context, "FACEBOOK_USER_ID", facebookUserId);		
	}

	public void setShowRewardData(EMTPopupSurvey showRewardData) {
		mSyncData.setShowRewardData(showRewardData);
	}

	public void setThirdPartyXrefId(String thirdPartyXrefId) {
		mSyncData.thirdPartyXrefId = thirdPartyXrefId;
	}

	public void setToken(String token) {
		mSyncData.token = token;
	}

	public void setTriggerUpload(String triggerUpload) {
		mSyncData.triggerUpload = triggerUpload;
	}

	public void setUserDeviceId(String userDeviceId) {
		mSyncData.userDeviceId = userDeviceId;
	}

	public void setUserProfile(EMTUserProfile userProfile) {
		this.userProfile = userProfile;
	}

	/**
	 * Returns a fix only through an EMLocationHolder context; unlike lookupLocation it has no
	 * LocationManager fallback and returns null otherwise.
	 */
	public Location getLocation() {
		if (context instanceof EMLocationHolder) {
			EMLocationHandler locationHandler = ((EMLocationHolder) context).getLocationHandler();
			if (locationHandler != null) {
				return locationHandler.getLastKnownLocation();
			}	
		}
		return null;
	}

	/**
	 * True only when both coordinates are non-null and non-zero and city and zip are non-empty, so
	 * loadDefault's 0.0 defaults read as no location.
	 */
	public boolean hasLocation() {
		return (latitude != null && latitude != 0.0 && longitude != null && longitude != 0.0 && !TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(zipCode));
	}
	
	/**
	 * Updates coordinates from the current fix; city and zip are reverse geocoded only when a
	 * geocoder exists and the internet is connected, and any failure is swallowed, leaving the
	 * previous city and zip. With no fix nothing changes except the debug overrides, which always
	 * run last.
	 */
	public void setLocation() {
		Location aLoc = lookupLocation();
		
		if (aLoc != null) {
			latitude = aLoc.getLatitude();
			longitude = aLoc.getLongitude();
	
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					// Throwing jumps straight to the catch, skipping reverse geocoding while the
					// new coordinates stay set.
					if (!Geocoder.isPresent()) {						
						throw new Exception("geocoder is not present"); 
					}
				}
				
				Geocoder gcd = new Geocoder(context, Locale.US);
	            if (gcd != null && EMMasterUtil.isInternetConnected(getContext())) {	            	
	                List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
	                
	                if (addresses != null && addresses.size() > 0) {
	                	cityName = addresses.get(0).getLocality();
	                	zipCode = addresses.get(0).getPostalCode();
	                }
	            }	
            } catch (Exception aEx) {
            }
		}
		
		setLocationDebug();
	}
	
	public Location lookupLocation() {
		return lookupLocation(context);
	}
	
	/**
	 * Asks the package manager which app installed this package; a non-empty
	 * KEY_CONFIG_PACKAGENAME value replaces the answer, and an exception leaves null unless that
	 * override exists.
	 */
	public String getInstallerPackageName() {
		String installerPackageName = null;
		
		try {
			installerPackageName =  getContext().getPackageManager().getInstallerPackageName(getContext().getPackageName());
    	} catch (Exception e) {

    	}
	
    	if (!TextUtils.isEmpty(EMMasterUtil.getKeyValue(getContext(), "KEY_CONFIG_PACKAGENAME"))) installerPackageName = EMMasterUtil.getKeyValue(getContext(), "KEY_CONFIG_PACKAGENAME");
	
    	return installerPackageName;
    }
    
    /**
     * Prefers the holder's location handler and only scans LocationManager providers when the
     * context is not a holder or has no handler.
     */
    public Location lookupLocation(Context context) {
		if (context instanceof EMLocationHolder) {
			EMLocationHandler locationHandler = ((EMLocationHolder) context).getLocationHandler();
			if (locationHandler != null) {
				return locationHandler.getLastKnownLocation();
			}	
		}
		// fall back to the newest last-known fix across all providers
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		List<String> matchingProviders = locationManager.getAllProviders();
		Location bestLocation = null;
		// Starting at Long.MIN_VALUE lets the first non-null fix win; later providers replace it
		// only with a strictly newer time, so ties keep the earlier provider.
		long bestTime = Long.MIN_VALUE;
		for (String provider: matchingProviders) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				long time = location.getTime();
				if (time > bestTime) {
				    bestLocation = location;
				    bestTime = time;
				}
			}
		}
		return bestLocation;
	}
	
	/**
	 * Available when bonusScore is non-empty; getPointBoosterStatus then returns that score,
	 * otherwise "0".
	 */
	public boolean isPointBoosterAvailable() {
		return getSyncData() != null && !TextUtils.isEmpty(getSyncData().bonusScore);
	}
	
	public String getPointBoosterStatus() {
	    return TextUtils.isEmpty(getSyncData().bonusScore) ? "0" : getSyncData().bonusScore;
	}
}
