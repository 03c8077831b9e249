/*
 * Shows a debug screen where stored profile overrides can be read and edited, such as package
 * name, location, operator, phone number, IMEI, user name, base URL, sub id and sync period.
 * doShow loads the layout, fills each field from the stored key value, and wires the save and
 * picker buttons. For device fields, a field with no stored override shows the live value from the
 * activity's user device. Each save button writes its field's current text back under the same
 * key. Picking a named profile applies it through EMConfigSettings, refills the screen and passes
 * a message to restartApp.
 */
package com.garvatec.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.util.EMMasterUtil;

public class EMDebugProfileConfig extends EMDebugConfigHelperView {

	public EMDebugProfileConfig(EMCoreActivity aActivity, Bundle aSavedInstanceState) {
		super(aActivity, aSavedInstanceState);
	}

	@Override
	protected String getMenuAction() {
		return "MENU_ACTION_BACK";
	}	
	
	@Override
	public void doShow() {
        // The layout must be set first, because the following calls look up their views by id in
        // it. setImageButtons and setPackageNameTypes call setOnClickListener without null checks,
        // so the layout must contain every button they look up.
        activity.setContentView(R.layout.debug_profile);
        setDebugProfile();
        setImageButtons();
        setPackageNameTypes();
	}
	
	protected void setDebugProfile() {

		// The fallback here is the same key read through the two-argument getKeyValue overload,
		// not a device value.
		setTextViewProfile(R.id.packageNameValue, "KEY_CONFIG_PACKAGENAME", EMMasterUtil.getKeyValue(activity, "KEY_CONFIG_PACKAGENAME"));
		
		// For these device fields a stored debug override wins, and otherwise the value the user
		// device currently reports is shown. Each key used here is the one the matching save
		// button writes, so a saved value shows on the next refresh.
		setTextViewProfile(R.id.countryCodeValue, "COUNTRY_CODE_DEBUG", activity.getUserDevice().getCountryCode());
		setTextViewProfile(R.id.cityNameValue, "KEY_CONFIG_CITY_DEBUG", activity.getUserDevice().getCityName());
		setTextViewProfile(R.id.latitudeValue, "KEY_CONFIG_LATITUDE_DEBUG", activity.getUserDevice().getLatitude().toString());
		setTextViewProfile(R.id.longitudeValue, "KEY_CONFIG_LONGITUDE_DEBUG", activity.getUserDevice().getLongitude().toString());
		setTextViewProfile(R.id.zipCodeValue, "KEY_CONFIG_ZIPCODE_DEBUG", activity.getUserDevice().getZipCode());
		setTextViewProfile(R.id.commonOperatorValue, "COMMON_OPERATOR_DEBUG", activity.getUserDevice().getCommonOperatorName());
		setTextViewProfile(R.id.phoneNumberValue, "PHONE_NUMBER_DEBUG", activity.getUserDevice().getPhoneNumber());
		setTextViewProfile(R.id.imeiValue, "IMEI_DEBUG", activity.getUserDevice().getImei());
		
        // These three fields use the same self-fallback pattern as the package name.
        setTextViewProfile(R.id.userNameValue,"CONFIG_USERNAME", EMMasterUtil.getKeyValue(activity, "CONFIG_USERNAME"));
        setTextViewProfile(R.id.baseUrlValue,"CONFIG_BASE_URL", EMMasterUtil.getKeyValue(activity, "CONFIG_BASE_URL"));
        setTextViewProfile(R.id.subIdValue,"KEY_CONFIG_SUB_ID", EMMasterUtil.getKeyValue(activity, "KEY_CONFIG_SUB_ID"));
        
        
        // The period is stored in milliseconds but shown in minutes, for example 900000 / 60000 =
        // 15. Integer division drops leftover seconds, so a stored 90000 shows as 1.
        long timeInMinutes = getSyncTimePeriod(activity) / (1000*60);
        TextView tv = (TextView) activity.findViewById(R.id.syncTimePeriodValue);
        if(tv != null) {
        	tv.setText(Long.valueOf(timeInMinutes).toString());
        }

        
        setupProfileTextView();
	}
	
	
	/**
	 * Reads aKey, falling back to aDefaultValue, into the given view. A view id missing from the
	 * layout is skipped silently rather than failing.
	 */
	private void setTextViewProfile(int aTextViewId, String aKey, String aDefaultValue) {
		TextView textView = (TextView) activity.findViewById(aTextViewId);
		if(textView != null) {
			textView.setText(EMMasterUtil.getKeyValue(activity,
					aKey, aDefaultValue));
		}
		
	}
	
	/**
	 * Returns the sync period in milliseconds from the default SharedPreferences. It falls back to
	 * EMCoreConstant.DEFAULT_SYNC_TIME_PERIOD when the key has never been written.
	 */
	private static long getSyncTimePeriod(Context aContext) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(aContext);
        return sharedPref.getLong("KEY_CONFIG_SYNC_TIME_PERIOD", EMCoreConstant.DEFAULT_SYNC_TIME_PERIOD);
	}
	
	/**
	 * Stores the period in milliseconds under the same key getSyncTimePeriod reads. commit writes
	 * synchronously, so the value is persisted before the caller shows its toast.
	 */
	private static void setSyncTimePeriod(Context aContext, long aNewValue) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(aContext);
        SharedPreferences.Editor edit = sharedPref.edit();
        edit.putLong("KEY_CONFIG_SYNC_TIME_PERIOD", aNewValue);
        edit.commit();
	}
	
	/**
	 * Applies the named profile's settings, then re-reads every field so the screen shows the
	 * values the profile just wrote.
	 */
	private void setProfile(String aProfileName) {
		EMConfigSettings configSettings = new EMConfigSettings(activity);
		configSettings.setProfileConfig(activity, aProfileName);
		setDebugProfile();
	}
	
	/**
	 * Builds a single-choice dialog from the stored KEY_LIST_PROFILES list. Tapping a name applies
	 * that profile and calls restartApp, while cancel only dismisses the dialog.
	 */
	public void setCustomProfile() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
		builderSingle.setIcon(R.drawable.mpmlogo_settings);
		builderSingle.setTitle("Select One Name:-");
		
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				activity,
				android.R.layout.select_dialog_singlechoice);

		 for(String profile:getListValues(KEY_LIST_PROFILES)){
			 // Blank entries are left out so they never appear as selectable rows.
			 if(!TextUtils.isEmpty(profile)) {
				 arrayAdapter.add(profile);
			 }
		 }
		
		builderSingle.setNegativeButton("cancel",
		new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
			 dialog.dismiss();
			 }
		 });
				 
		builderSingle.setAdapter(arrayAdapter,
		new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
			 // which is the adapter position, so skipped blank entries do not shift which profile
			 // name is picked.
			 String profileName = arrayAdapter.getItem(which);
			 setProfile(profileName);
			 restartApp("Profile changed to " + profileName);
			 }
			});
				 builderSingle.show();
				
	}
	
	/**
	 * Wires each save button to copy the current text of its field or fields into the matching
	 * key. Text is saved as typed with no checks, except for the sync period.
	 */
	private void setImageButtons() {
		
		
		ImageButton imagePackageNameAdd = (ImageButton) activity.findViewById(R.id.imagePackageNameAdd);
		imagePackageNameAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TextView packageNameValue = (TextView) activity.findViewById(R.id.packageNameValue);
				EMMasterUtil.setKeyValue(activity, "KEY_CONFIG_PACKAGENAME", packageNameValue.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show();
			}});
		
		
		
		// Country code and city share one button and are saved together.
		ImageButton imageCountryCodeAdd = (ImageButton) activity.findViewById(R.id.countryCodeAdd);
		imageCountryCodeAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView countryCodeValue = (TextView) activity.findViewById(R.id.countryCodeValue);
				EMMasterUtil.setKeyValue(activity, "COUNTRY_CODE_DEBUG", countryCodeValue.getText().toString());
				
				TextView cityNameValue = (TextView) activity.findViewById(R.id.cityNameValue);
				EMMasterUtil.setKeyValue(activity, "KEY_CONFIG_CITY_DEBUG", cityNameValue.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show();
			}
		});
		
		// Latitude and longitude share one button and are saved together as raw text.
		ImageButton imageLatAndLongAdd = (ImageButton) activity.findViewById(R.id.latitudeAdd);
		imageLatAndLongAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView latitudeValue = (TextView) activity.findViewById(R.id.latitudeValue);
				EMMasterUtil.setKeyValue(activity, "KEY_CONFIG_LATITUDE_DEBUG", latitudeValue.getText().toString());
				
				TextView longitudeValue = (TextView) activity.findViewById(R.id.longitudeValue);
				EMMasterUtil.setKeyValue(activity, "KEY_CONFIG_LONGITUDE_DEBUG", longitudeValue.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show();
			}
		});
		
		ImageButton imageZipCodeAdd = (ImageButton) activity.findViewById(R.id.zipCodeAdd);
		imageZipCodeAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView zipCodeValue = (TextView) activity.findViewById(R.id.zipCodeValue);
				EMMasterUtil.setKeyValue(activity, "KEY_CONFIG_ZIPCODE_DEBUG", zipCodeValue.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show();
			}
		});
		
		ImageButton imageCommonOperatorAdd = (ImageButton) activity.findViewById(R.id.commonOperatorAdd);
		imageCommonOperatorAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView commonOperatorValue = (TextView) activity.findViewById(R.id.commonOperatorValue);
				EMMasterUtil.setKeyValue(activity, "COMMON_OPERATOR_DEBUG", commonOperatorValue.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show();
			}
		});
		
		
		ImageButton imagePhoneNumberAdd = (ImageButton) activity.findViewById(R.id.phoneNumberAdd);
		imagePhoneNumberAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView phoneNumberValue = (TextView) activity.findViewById(R.id.phoneNumberValue);
				EMMasterUtil.setKeyValue(activity, "PHONE_NUMBER_DEBUG", phoneNumberValue.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show();
			}
		});
		
		ImageButton imageIMEIAdd = (ImageButton) activity.findViewById(R.id.imeiAdd);
		imageIMEIAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView imeiValue = (TextView) activity.findViewById(R.id.imeiValue);
				EMMasterUtil.setKeyValue(activity, "IMEI_DEBUG", imeiValue.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show();
			}
		});
		
		ImageButton imageSubIdAdd = (ImageButton) activity.findViewById(R.id.subIdAdd);
		imageSubIdAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView subIdValue = (TextView) activity.findViewById(R.id.subIdValue);
				EMMasterUtil.setKeyValue(activity, "KEY_CONFIG_SUB_ID", subIdValue.getText().toString());
				Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show();
			}
		});
		
		// The sync period is entered in minutes and converted to milliseconds before saving.
		ImageButton imageSyncTimePeriodAdd = (ImageButton) activity.findViewById(R.id.syncTimePeriodAdd);
		imageSyncTimePeriodAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TextView syncTimePeriodValue = (TextView) activity.findViewById(R.id.syncTimePeriodValue);
				String stringMins = syncTimePeriodValue.getText().toString();
				
				// Only one or more ASCII digits pass, so empty text, a minus sign or a decimal
				// point gets the digits message. Zero passes the pattern and is caught by the next
				// check.
				if(stringMins.matches("[0-9]+")) {
					long longMins = Long.valueOf(stringMins);
					if(longMins <= 0) {
						Toast.makeText(activity, "Enter a number greater than zero", Toast.LENGTH_SHORT).show();
					} else {
						// For example, "15" becomes 15 * 60 * 1000 = 900000 milliseconds.
						long milliSeconds = longMins * 60 * 1000;
						EMDebugProfileConfig.setSyncTimePeriod(activity, milliSeconds);
						Toast.makeText(activity, "Value Changed ", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "Enter only digits", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Opens the profile picker built by setCustomProfile.
		ImageButton imageDebugProfileAdd = (ImageButton) activity.findViewById(R.id.debugProfileAdd);
		imageDebugProfileAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setCustomProfile();
			}
		});
		
	}
	
	//for package name
	private void setPackageNameTypes() {
		// The list button next to the package name opens the fixed package-name picker.
		ImageButton imagePackageNameList = (ImageButton) activity.findViewById(R.id.imagePackageNameList);
		imagePackageNameList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setPackageNameCustom();
			}
		});
	}
	
	/**
	 * Maps the "- none -" placeholder to empty text. It only fills the field, and nothing is
	 * stored until the package-name save button is pressed.
	 */
	public void setPackageNameValueTxt(String aNewPackageName) {
		TextView packageNameValue = (TextView) activity.findViewById(R.id.packageNameValue);
		packageNameValue.setText(aNewPackageName.equals("- none -") ? "" : aNewPackageName);
	}
	
	/**
	 * Offers a fixed two-entry list, a placeholder for no package name and one package name. A
	 * pick fills the text field only and is not saved.
	 */
	public void setPackageNameCustom() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
		builderSingle.setIcon(R.drawable.mpmlogo_settings);
		builderSingle.setTitle("Select One Name:-");
		
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				activity,
				android.R.layout.select_dialog_singlechoice);
			arrayAdapter.add("- none -");
	    	arrayAdapter.add("com.android.vending");
		

		builderSingle.setNegativeButton("cancel",
		new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
			 dialog.dismiss();
			 }
		 });
				 
		builderSingle.setAdapter(arrayAdapter,
		new DialogInterface.OnClickListener() {
		 @Override
		 public void onClick(DialogInterface dialog, int which) {
			 String strName = arrayAdapter.getItem(which);
			 setPackageNameValueTxt(strName);
			 }
		});
		builderSingle.show();
	}
	
	/**
	 * Shows a short toast naming the old and new values; it does not change or store anything
	 * itself.
	 */
	public void showRestartWithMsg(String aOldValue, String aNewValue) {
		Toast.makeText(activity, "Value Changed from " + aOldValue + "to " + aNewValue, Toast.LENGTH_SHORT).show();
	}
	
}
