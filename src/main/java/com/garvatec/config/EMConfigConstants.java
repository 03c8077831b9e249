package com.garvatec.config;

/**
 * Fixed server base URLs and the profile names that the debug settings screen picks from. Profile
 * values are compared with equals, so two constants holding the same string count as the same
 * profile.
 */
public class EMConfigConstants {

	//Beginning of the base URLs

	//MXM MPM urls
	public static final String BASEURL_MXM_QA = "https://www.rewardpanel.example/mxmqa/mpm/";
	public static final String BASEURL_MXM_PROD = "https://www.rewardpanel.example/mxmprod/mpm/";

	//MPM PROD urls
	public static final String BASEURL_MPM_PROD = "https://www.rewardpanel.example/mpm/mpm/";
	public static final String BASEURL_MPM_QA = "https://www.rewardpanel.example/mpmqa/mpm/";

	//LSR urls
	public static final String BASEURL_LSR_PROD = "https://www.rewardpanel.example/lsr/mpm/";

	//Cricket URLs
	public static final String BASEURL_CRICKET_PROD = "https://www.rewardpanel.example/cricket/mpm/";

	//ACR URLs
	public static final String BASEURL_ACR_PROD = "https://www.rewardpanel.example/mxmprod/mpm/";
	/**
	 * Same string as BASEURL_MXM_QA.
	 */
	public static final String BASEURL_ACR_QA = "https://www.rewardpanel.example/mxmqa/mpm/";

	//Preset profiles
	public static final String PROFILE_DEFAULT = "PROFILE_DEFAULT";
	public static final String PROFILE_USA = "PROFILE_USA";
	public static final String PROFILE_UK = "PROFILE_UK";
	public static final String PROFILE_DEU = "PROFILE_DEU";
	public static final String PROFILE_MPM_DEMO = "PROFILE_MPM_DEMO";
	public static final String PROFILE_IDN = "PROFILE_IDN";
	public static final String PROFILE_MMR = "PROFILE_MMR";
	public static final String PROFILE_MYS = "PROFILE_MYS";
	public static final String PROFILE_QAT = "PROFILE_QAT";
	public static final String PROFILE_ZAF = "PROFILE_ZAF";
	public static final String PROFILE_PAK = "PROFILE_PAK";
	public static final String PROFILE_LSR_SAU = "PROFILE_LSR_SAU";
	public static final String PROFILE_LSR_KEN = "PROFILE_LSR_KEN";
	public static final String PROFILE_LSR_NGA = "PROFILE_LSR_NGA";
	public static final String PROFILE_CRICKET = "PROFILE_CRICKET";
	/**
	 * Holds "PROFILE_ZAF", the value of PROFILE_ZAF, so setProfileConfig applies setZaf for it.
	 */
	public static final String PROFILE_LSR_ZAF = "PROFILE_ZAF";


    public static final String PROFILE_LSR_TEST_UAE = "PROFILE_LSR_TEST_UAE";


	public static final String PROFILE_PHL = "PROFILE_PHL";
	public static final String PROFILE_NZL = "PROFILE_NZL";
	public static final String PROFILE_UTS = "PROFILE_UTS";
	public static final String PROFILE_INDIA = "PROFILE_INDIA";


	public static final String PROFILE_PROD_UK = "PROFILE_PROD_UK";
	public static final String PROFILE_PROD_JP = "PROFILE_PROD_JP";
    public static final String PROFILE_PROD_DEU = "PROFILE_PROD_DEU";
	public static final String PROFILE_JP = "PROFILE_JP";
	public static final String PROFILE_CHN = "PROFILE_CHN";
	public static final String PROFILE_SGP = "PROFILE_SGP";
	public static final String PROFILE_THA = "PROFILE_THA";
	public static final String PROFILE_VNM = "PROFILE_VNM";
	public static final String PROFILE_HKG = "PROFILE_HKG";
	public static final String PROFILE_EMULATOR = "PROFILE_EMULATOR";


	/**
	 * Builds the comma-separated profile names, starting with PROFILE_DEFAULT and with no trailing
	 * comma. PROFILE_ZAF is added twice, so splitting on commas gives it twice. PROFILE_EMULATOR
	 * is not in the list, although setProfileConfig accepts it.
	 */
	public static String getProfileList() {
		String retStr = PROFILE_DEFAULT;
		retStr += "," + PROFILE_USA;
		retStr += "," + PROFILE_UK;
		retStr += "," + PROFILE_DEU;
		retStr += "," + PROFILE_MPM_DEMO;
		retStr += "," + PROFILE_IDN;
		retStr += "," + PROFILE_MMR;
		retStr += "," + PROFILE_MYS;
		retStr += "," + PROFILE_QAT;
		retStr += "," + PROFILE_ZAF;
		retStr += "," + PROFILE_PAK;
		retStr += "," + PROFILE_LSR_SAU;
		retStr += "," + PROFILE_LSR_KEN;
		retStr += "," + PROFILE_LSR_NGA;
        retStr += "," + PROFILE_LSR_TEST_UAE;
		retStr += "," + PROFILE_ZAF;
		retStr += "," + PROFILE_CRICKET;
		retStr += "," + PROFILE_PHL;
		retStr += "," + PROFILE_NZL;
		retStr += "," + PROFILE_UTS;
		retStr += "," + PROFILE_INDIA;
		retStr += "," + PROFILE_PROD_UK;
		retStr += "," + PROFILE_PROD_JP;
		retStr += "," + PROFILE_PROD_DEU;
		retStr += "," + PROFILE_JP;
		retStr += "," + PROFILE_CHN;
		retStr += "," + PROFILE_SGP;
		retStr += "," + PROFILE_THA;
		retStr += "," + PROFILE_VNM;
		retStr += "," + PROFILE_HKG;
		return retStr;
	}

 }
