/*
 * Flavor settings: configCore takes the debug profile, the debug flag and the base URL, and the
 * null universal profile leaves the profile choice to the country.
 */
package com.lannelix.mpm;

public class EMConstantFlavor {

	public static final int REWARD_MODE=-1;
	
	public static final String CIQ_DEFAULT_PROFILE_UNIVERSAL = null;
	
	public static final String FLAVOR = "production_babaco";
	
	public static final boolean DEBUG = false;
	
	public static final String BASE_URL = "https://www.mpm-rewards.example/mpm/mpm/";
	
	public static final String DEBUG_PROFILE_CONFIG = "PROFILE_DEFAULT";
}
