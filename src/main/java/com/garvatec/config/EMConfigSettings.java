package com.garvatec.config;

import android.content.Context;
import android.content.res.Configuration;

import com.garvatec.core.util.EMMasterUtil;

import java.util.Locale;

/**
 * Debug overrides for device and location data. Every field is stored as a string under its own
 * key through EMMasterUtil. A preset profile fills some fields and then writes all of them back to
 * storage.
 */
public class EMConfigSettings {
	public String countryCode;
	public String commonOperator;
	public String latitude;
	public String longitude;
	public String cityName;
	public String zipCode;
	public String phoneNumber;
	public String imei;
	public String userName;
	public String packageName;
	public String subId;

	/**
	 * Loads the stored values when the object is built, so a new instance shows what was last
	 * saved.
	 */
	public EMConfigSettings(Context aContext) {
		loadConfigSettings(aContext);
	}

	/**
	 * These keys must match the ones in saveConfig, or a saved value will not be read back.
	 */
	private void loadConfigSettings(Context aContext) {
		this.countryCode = EMMasterUtil.getStringValue(aContext, "COUNTRY_CODE_DEBUG");
		this.commonOperator = EMMasterUtil.getStringValue(aContext, "COMMON_OPERATOR_DEBUG");
		this.latitude = EMMasterUtil.getStringValue(aContext, "KEY_CONFIG_LATITUDE_DEBUG");
		this.longitude = EMMasterUtil.getStringValue(aContext, "KEY_CONFIG_LONGITUDE_DEBUG");
		this.zipCode = EMMasterUtil.getStringValue(aContext, "KEY_CONFIG_ZIPCODE_DEBUG");
		this.cityName = EMMasterUtil.getStringValue(aContext, "KEY_CONFIG_CITY_DEBUG");
		this.phoneNumber = EMMasterUtil.getStringValue(aContext, "PHONE_NUMBER_DEBUG");
		this.imei = EMMasterUtil.getStringValue(aContext, "IMEI_DEBUG");
		this.userName = EMMasterUtil.getStringValue(aContext, "CONFIG_USERNAME");
		this.packageName = EMMasterUtil.getStringValue(aContext, "KEY_CONFIG_PACKAGENAME");
		this.subId = EMMasterUtil.getStringValue(aContext, "KEY_CONFIG_SUB_ID");
	}

	/**
	 * Writes the fields of aConfig, not this. Every caller here passes this. Each field is written
	 * even when it is empty, which replaces what was stored before.
	 */
	public void saveConfig(Context aContext, EMConfigSettings aConfig) {
		EMMasterUtil.setStringValue(aContext, "COUNTRY_CODE_DEBUG", aConfig.countryCode);
		EMMasterUtil.setStringValue(aContext, "COMMON_OPERATOR_DEBUG", aConfig.commonOperator);
		EMMasterUtil.setStringValue(aContext, "KEY_CONFIG_LATITUDE_DEBUG", aConfig.latitude);
		EMMasterUtil.setStringValue(aContext, "KEY_CONFIG_LONGITUDE_DEBUG", aConfig.longitude);
		EMMasterUtil.setStringValue(aContext, "KEY_CONFIG_ZIPCODE_DEBUG", aConfig.zipCode);
		EMMasterUtil.setStringValue(aContext, "KEY_CONFIG_CITY_DEBUG", aConfig.cityName);
		EMMasterUtil.setStringValue(aContext, "PHONE_NUMBER_DEBUG", aConfig.phoneNumber);
		EMMasterUtil.setStringValue(aContext, "IMEI_DEBUG", aConfig.imei);
		EMMasterUtil.setStringValue(aContext, "CONFIG_USERNAME", aConfig.userName);
		EMMasterUtil.setStringValue(aContext, "KEY_CONFIG_PACKAGENAME", aConfig.packageName);
		EMMasterUtil.setStringValue(aContext, "KEY_CONFIG_SUB_ID", aConfig.subId);
	}

	/**
	 * Each preset sets only the fields it names and leaves the rest as they are. Through
	 * setProfileConfig, clearAll has already blanked most fields, but packageName and subId keep
	 * their previous values.
	 */
	public void setIDN(Context aContext) {
		this.countryCode = "ID";
		this.commonOperator = "TELKOMSEL";
		// Coordinates are kept as decimal-degree strings. A negative latitude is south of the
		// equator, for example -6.1745.
		this.latitude = "-6.1745";
		this.longitude = "106.8227";
		this.zipCode = "13420";
		this.cityName = "Jakarta";
		this.userName = "";
		this.packageName = "com.android.vending";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_IDN);
		saveConfig(aContext, this);
	}

	/**
	 * This preset and setLsrUae are the only ones that write CONFIG_BASE_URL. With any other
	 * preset, the base URL already stored stays in use.
	 */
	public void setMPMDEMO(Context aContext) {
		this.userName = "PanelMPM_Demo";
		EMMasterUtil.setKeyValue(aContext, "CONFIG_BASE_URL", "https://www.rewardpanel.example/mpmdemo/mpm/");
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_MPM_DEMO);
		saveConfig(aContext, this);
	}

	public void setQAT(Context aContext) {
		this.countryCode = "QA";
		this.commonOperator = "Vodafone Qatar";
		this.latitude = "25.3";
		this.longitude = "51.516667";
		this.zipCode = "";
		this.cityName = "Doha";
		this.userName = "PanelMPM_QAT";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_QAT);
		saveConfig(aContext, this);
	}

	/**
	 * Also clears phoneNumber, imei and packageName, which clearAll does not all reset. subId
	 * keeps its stored value.
	 */
	public void setDefault(Context aContext) {
		this.countryCode = "";
		this.commonOperator = "";
		this.latitude = "";
		this.longitude = "";
		this.zipCode = "";
		this.cityName = "";
		this.phoneNumber = "";
		this.imei = "";
		this.userName = "";
		this.packageName = "";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_DEFAULT);
		saveConfig(aContext, this);
	}

	/**
	 * Leaves userName and packageName as they are. When it runs through setProfileConfig, userName
	 * has already been blanked but packageName has not.
	 */
	public void setEmulator(Context aContext) {
		this.countryCode = "";
		this.commonOperator = "";
		this.latitude = "";
		this.longitude = "";
		this.zipCode = "";
		this.cityName = "";
		this.phoneNumber = "";
		this.imei = "";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_EMULATOR);
		saveConfig(aContext, this);
	}

    public void setLsrUae(Context aContext) {
        this.commonOperator = "Etisalat United Arab Emirates";
        // The LSR presets use three-letter country codes (ARE, SAU, KEN, NGA), while the other
        // presets use two-letter codes.
        this.countryCode = "ARE";
        this.userName = "LSR";
        // Moves the app to the LSR production server as well as switching the profile.
        EMMasterUtil.setKeyValue(aContext, "CONFIG_BASE_URL", EMConfigConstants.BASEURL_LSR_PROD);
        EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_LSR_TEST_UAE);
        saveConfig(aContext, this);
    }

	public void setLsrSau(Context aContext) {
		this.commonOperator = "Al Jawal Saudi Arabia";
		this.countryCode = "SAU";
		this.userName = "LSR";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_LSR_SAU);
		saveConfig(aContext, this);
	}

	public void setLsrKen(Context aContext) {
		this.commonOperator = "CelTel Kenya";
		this.countryCode = "KEN";
		this.userName = "LSR";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_LSR_KEN);
		saveConfig(aContext, this);
	}

	public void setLsrNga(Context aContext) {
		this.commonOperator = "Celtel Nigeria";
		this.countryCode = "NGA";
		this.userName = "LSR";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_LSR_NGA);
		saveConfig(aContext, this);
	}

	public void setCricket(Context aContext) {
		this.commonOperator = "Cricket USA";
		this.userName = "Panel_Cricket";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_CRICKET);
		saveConfig(aContext, this);
	}

	public void setZaf(Context aContext) {
		this.commonOperator = "Verizon South Africa";
		this.countryCode = "ZA";
		this.cityName = "Johannesburg";
		this.latitude = "-26.2044";
		this.longitude = "28.0456";
		this.zipCode = "2041";
		// The only preset that sets phoneNumber. Through setProfileConfig, every other preset
		// leaves it empty.
		this.phoneNumber = "987654321";
		this.packageName = "com.android.vending";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_ZAF);
		saveConfig(aContext, this);
	}

	public void setPAK(Context aContext) {
		this.commonOperator = "WaridTel";
		this.countryCode = "PK";
		this.latitude = "33.6667";
		this.longitude = "73.1667";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_PAK);
		saveConfig(aContext, this);
	}

	public void setMmr(final Context context) {
		this.commonOperator = "Telenor";
		this.countryCode = "MM";
		this.cityName = "Yangon";
		this.latitude = "16.879840";
		this.longitude = "96.191482";
		this.zipCode = "11181";
		// Changes the process-wide default Locale and the resource configuration. No other preset
		// resets the language, so it stays Burmese after switching to another profile until
		// something else changes it.
		setLanguage(context, "my");
		EMMasterUtil.setKeyValue(context, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_MMR);
		saveConfig(context, this);
	}

	public void setMys(final Context context) {
		this.commonOperator = "Celcom Malaysia";
		this.countryCode = "MY";
		this.cityName = "Kuala Lumpur";
		this.latitude = "3.1333";
		this.longitude = "101.6833";
		this.zipCode = "50050";
		EMMasterUtil.setKeyValue(context, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_MYS);
		saveConfig(context, this);
	}

	public void setPHL(Context aContext) {
		this.countryCode = "PH";
		this.commonOperator = "Globe Telecom";
		this.latitude = "14.6042";
		this.longitude = "120.9822";
		this.zipCode = "1004";
		this.cityName = "Manila";
		this.userName = "";
		this.packageName = "com.android.vending";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_PHL);
		saveConfig(aContext, this);
	}

	public void setNZL(Context aContext) {
		this.countryCode = "NZ";
		this.commonOperator = "Vodafone New Zealand";
		this.latitude = "-36.8484597";
		this.longitude = "174.7633315";
		this.zipCode = "1010";
		this.cityName = "Auckland";
		this.userName = "";
		this.packageName = "com.android.vending";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_NZL);
		saveConfig(aContext, this);
	}

	public void setUTS(Context aContext) {
		this.countryCode = "CW";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_UTS);
		saveConfig(aContext, this);
	}

	public void setINDIA(Context aContext) {
		this.countryCode = "IN";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_INDIA);
		saveConfig(aContext, this);
	}

	public void setDE(Context aContext) {
		this.countryCode = "DE";
		this.userName = "";
		this.latitude = "52.5200";
		this.longitude = "13.4050";
		this.cityName = "Berlin";
		// Kept as a string so the leading zero stays, for example "08009" and not 8009.
		this.zipCode = "08009";
		this.commonOperator = "Vodafone Germany";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_DEU);
		saveConfig(aContext, this);
	}

	public void setProdDE(Context aContext) {
		this.countryCode = "DE";
		this.userName = "";
		this.latitude = "52.5200";
		this.longitude = "13.4050";
		this.cityName = "Berlin";
		this.zipCode = "08009";
		this.commonOperator = "Vodafone Germany";
		this.packageName = "com.android.vending";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_PROD_DEU);
		saveConfig(aContext, this);
	}



	public void setUK(Context aContext) {
		this.countryCode = "GB";
		this.latitude = "51.5287352";
		this.longitude = "-0.3817834";
		this.cityName = "London";
		this.commonOperator = "Vodafone UK";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_UK);
		saveConfig(aContext, this);
	}

	public void setUKProd(Context aContext) {
		this.countryCode = "GB";
		this.latitude = "51.5287352";
		this.longitude = "-0.3817834";
		this.cityName = "London";
		this.commonOperator = "Vodafone UK";
		this.packageName = "com.android.vending";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_PROD_UK);
		saveConfig(aContext, this);
	}

	public void setJPProd(Context aContext) {
		this.countryCode = "JP";
		this.latitude = "36.2048";
		this.longitude = "138.2529";
		this.cityName = "Tokyo";
		this.commonOperator = "Roshan";
		this.packageName = "com.android.vending";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_PROD_JP);
		saveConfig(aContext, this);
	}

	public void setJP(Context aContext) {
		this.countryCode = "JP";
		this.latitude = "36.2048";
		this.longitude = "138.2529";
		this.cityName = "Tokyo";
		this.commonOperator = "Roshan";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_JP);
		saveConfig(aContext, this);
	}

	public void setCHN(Context aContext) {
		this.countryCode = "CN";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_CHN);
		saveConfig(aContext, this);
	}

	public void setSGP(Context aContext) {
		this.countryCode = "SG";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_SGP);
		saveConfig(aContext, this);
	}

	public void setTHA(Context aContext) {
		this.countryCode = "TH";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_THA);
		saveConfig(aContext, this);
	}

	public void setVNM(Context aContext) {
		this.countryCode = "VN";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_VNM);
		saveConfig(aContext, this);
	}

	public void setHKG(Context aContext) {
		this.countryCode = "HK";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_HKG);
		saveConfig(aContext, this);
	}

	public void setUSA(Context aContext) {
		this.countryCode = "US";
		EMMasterUtil.setKeyValue(aContext, "KEY_CONFIG_CURRENT_PROFILE", EMConfigConstants.PROFILE_USA);
		saveConfig(aContext, this);
	}

	/**
	 * Applies the preset with the given name. clearAll runs first so values from the previous
	 * profile do not carry into a preset that leaves those fields unset. An unknown name falls
	 * through to setDefault. A null name throws at the first equals call.
	 */
	public void setProfileConfig(Context aContext, String aProfileName) {
		clearAll();

		if (aProfileName.equals(EMConfigConstants.PROFILE_IDN)) {
			setIDN(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_QAT)) {
			setQAT(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_PAK)) {
			setPAK(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_MMR)) {
			setMmr(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_MYS)) {
			setMys(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_LSR_SAU)) {
			setLsrSau(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_LSR_KEN)) {
			setLsrKen(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_LSR_NGA)) {
			setLsrNga(aContext);
		}
        else if (aProfileName.equals(EMConfigConstants.PROFILE_LSR_TEST_UAE)) {
            setLsrUae(aContext);
        }
        else if (aProfileName.equals(EMConfigConstants.PROFILE_CRICKET)) {
			// PROFILE_LSR_ZAF also reaches this branch, because it holds the same string as
			// PROFILE_ZAF.
			setCricket(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_ZAF)) {
			setZaf(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_MPM_DEMO)) {
			setMPMDEMO(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_PHL)) {
			setPHL(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_NZL)) {
			setNZL(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_UTS)) {
			setUTS(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_INDIA)) {
			setINDIA(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_DEU)) {
			setDE(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_PROD_DEU)) {
			setProdDE(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_USA)) {
			setUSA(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_UK)) {
			setUK(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_JP)) {
			setJP(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_PROD_JP)) {
			setJPProd(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_PROD_UK)) {
			setUKProd(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_CHN)) {
			setCHN(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_SGP)) {
			setSGP(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_THA)) {
			setTHA(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_VNM)) {
			setVNM(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_HKG)) {
			setHKG(aContext);
		} else if (aProfileName.equals(EMConfigConstants.PROFILE_EMULATOR)) {
			setEmulator(aContext);
		} else {
			setDefault(aContext);
		}

	}

	/**
	 * Does not reset packageName or subId, so those carry over between profiles unless the new
	 * preset assigns them.
	 */
	private void clearAll() {
		this.countryCode = "";
		this.commonOperator = "";
		this.latitude = "";
		this.longitude = "";
		this.zipCode = "";
		this.cityName = "";
		this.phoneNumber = "";
		this.imei = "";
		this.userName = "";
	}

	/**
	 * Set the app language.
	 *
	 * @param context     android context.
	 * @param languageStr language to set.
	 */
	protected static void setLanguage(final Context context, final String languageStr) {
		// With no context there are no resources to update, so nothing is changed, not even the
		// default Locale.
		if (context == null) {
			return;
		}
		final Locale locale = new Locale(languageStr);
		// Affects the whole process, not just this screen.
		Locale.setDefault(locale);
		final Configuration config = context.getResources().getConfiguration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
}
