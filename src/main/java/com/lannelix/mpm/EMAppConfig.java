/*
 * Maps a country code to per-country settings: the default measurement profile file, the panel
 * user name and a reward mode number. Each is chosen by a chain of case-insensitive comparisons.
 * It also launches the ACR service activity through an implicit intent. All methods are static and
 * keep no state.
 */
package com.lannelix.mpm;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Locale;

public class EMAppConfig {

    public static String getDefaultProfile(String countryCode) {
        // EMConstantFlavor sets this to null, so in this flavor the country lookup below always
        // runs; a non-empty flavor value would override every country.
        String profileName = EMConstantFlavor.CIQ_DEFAULT_PROFILE_UNIVERSAL;
                if (TextUtils.isEmpty(profileName)) {

			// countryCode must be non-null here, because toUpperCase is called on it without an
			// empty check. "id" and "ID" both give the IDN file, and any unlisted code such as
			// "FR" gives the default file.
			if (countryCode.toUpperCase().equals(Locale.US.getCountry())) {
				profileName = EMMpmConstant.CIQ_PROFILE_FILENAME_USA;
			} else if (countryCode.toUpperCase().equals("ID")) {
				profileName = EMMpmConstant.CIQ_PROFILE_FILENAME_IDN;
			} else if (countryCode.toUpperCase().equals("QA")) {
				profileName = EMMpmConstant.CIQ_PROFILE_FILENAME_QAT;
			} else if (countryCode.toUpperCase().equals("MM")) {
				profileName = EMMpmConstant.CIQ_PROFILE_FILENAME_MMR;
			} else if (countryCode.toUpperCase().equals("MY")) {
				profileName = EMMpmConstant.CIQ_PROFILE_FILENAME_MYS;
			} else if (countryCode.toUpperCase().equals("ZA")) {
				profileName = EMMpmConstant.CIQ_PROFILE_FILENAME_ZAF;
			} else if (countryCode.toUpperCase().equals("PH")) {
				profileName = EMMpmConstant.CIQ_PROFILE_FILENAME_PHL;
			} else if (countryCode.toUpperCase().equals("NZ")) {
				profileName = EMMpmConstant.CIQ_PROFILE_FILENAME_NZL;
			} else if (countryCode.toUpperCase().equals("CW")) {
				profileName = EMMpmConstant.CIQ_PROFILE_FILENAME_CUW;
			} else {
				profileName = EMMpmConstant.CIQ_PROFILE_FILENAME_DEFAULT;
			}
		}

        return profileName;
    }
	

    public static String getUserName(String countryCode) {

        String userName = "";
        // Null, empty and unlisted codes, including US, all give the plain "PanelMPM"; for example
        // "za" becomes "PanelMPM_ZAF".
        if (TextUtils.isEmpty(countryCode))
            userName = "PanelMPM";
        else if (countryCode.toUpperCase().equals("QA"))
            userName = "PanelMPM_QAT";
        else if (countryCode.toUpperCase().equals("ID"))
            userName = "PanelMPM_IDN";
        else if (countryCode.toUpperCase().equals("MM"))
            userName = "PanelMPM_MMR";
        else if (countryCode.toUpperCase().equals("MY"))
            userName = "PanelMPM_MYS";
        else if (countryCode.toUpperCase().equals("ZA"))
            userName = "PanelMPM_ZAF";
        else if (countryCode.toUpperCase().equals("PH"))
            userName = "PanelMPM_PHL";
        else if (countryCode.toUpperCase().equals("NZ"))
            userName = "PanelMPM_NZL";
        else if (countryCode.toUpperCase().equals("CW"))
            userName = "PanelMPM_CUW";
        else
            userName = "PanelMPM";
        return userName;
    }

    /**
     * Returns 0 for null or empty codes, US and NZ; 2 for ID, QA, MM, MY and PH; 3 for CW; 1 for
     * any other code in the JDK's ISO country list, so "ZA" gives 1; and 0 for codes outside that
     * list, such as "XX".
     */
    public static int getEMRewardMode(String countryCode){
        int rewardMode = 0;
        if(!TextUtils.isEmpty(countryCode)){
            // US and NZ keep reward mode 0
            if(countryCode.toUpperCase().equals(Locale.US.getCountry())){
            }else if(countryCode.toUpperCase().equals("NZ")){
            }else if(countryCode.toUpperCase().equals("ID")){
                rewardMode = 2;
            }else if(countryCode.toUpperCase().equals("QA")){
                rewardMode = 2;
            }else if(countryCode.toUpperCase().equals("MM")){
                rewardMode = 2;
            }else if(countryCode.toUpperCase().equals("MY")){
                rewardMode = 2;
            }else if(countryCode.toUpperCase().equals("PH")){
                rewardMode = 2;
            }else if(countryCode.toUpperCase().equals("CW")){
                rewardMode = 3;
            }else if(Arrays.asList(Locale.getISOCountries()).contains(countryCode.toUpperCase())){
                //default reward mode
                rewardMode = 1;
            }
        }
        return rewardMode;
    }

    public static void startNielsenAcr(Activity aActivity){
        // The intent names only an action, so the platform resolves the target activity; its
        // result comes back to aActivity's onActivityResult under the Nielsen request code.
        Intent lIntent = new Intent();
        lIntent.setAction(EMMpmConstant.ACTION_START_NIELSEN_ACR_SERVICE);
        aActivity.startActivityForResult(lIntent, EMMpmConstant.REQUEST_CODE_ACTIVITY_RESULT_NIELSEN_ACR);
    }

}
