/*
 * Shared keys and values for this app, extending the core constants: per-country profile file
 * names, request codes, and key strings that EMMpmActivity passes to the user device's date
 * checks.
 */
package com.lannelix.mpm;

import com.garvatec.constants.EMCoreConstant;

public class EMMpmConstant  extends EMCoreConstant {

    /**
     * Chosen per country by EMAppConfig.getDefaultProfile, with the default file used for unlisted
     * countries.
     */
    public static final String CIQ_PROFILE_FILENAME_USA="defaultProfile480040.spr";
    public static final String CIQ_PROFILE_FILENAME_IDN="defaultProfile480064.spr";
    public static final String CIQ_PROFILE_FILENAME_QAT="defaultProfile480080.spr";
    public static final String CIQ_PROFILE_FILENAME_MMR="defaultProfile480108.spr";
    public static final String CIQ_PROFILE_FILENAME_MYS="defaultProfile480158.spr";
    public static final String CIQ_PROFILE_FILENAME_ZAF="defaultProfile480106.spr";
    public static final String CIQ_PROFILE_FILENAME_PHL="defaultProfile480107.spr";
    public static final String CIQ_PROFILE_FILENAME_NZL="defaultProfile480107.spr";
    public static final String CIQ_PROFILE_FILENAME_CUW = "defaultProfile480168.spr";

    public static final String CIQ_PROFILE_FILENAME_DEFAULT="defaultProfile.spr";
    public static final String CIQ_DEFAULT_PROFILE="ciq_default_profile";

    /**
     * Request code that onHandleRegister uses when it opens location settings.
     */
    public static final int ENABLE_GPS_REQUEST_CODE=12;

    public static final String LAST_DATE_METRIC_SUBMITED = "LAST_DATE_METRIC_SUBMITED";
    public static final String LAST_DATE_METRIC_SUBMITED_SUCCESSFULLY = "LAST_DATE_METRIC_SUBMITED_SUCCESSFULLY";
    public static final String LAST_DATE_ACTIVATE_ASKED = "LAST_DATE_ACTIVATE_ASKED";

    /**
     * The field name says METER, but its value is "LAST_DATE_METRIC_ASKED", the same literal that
     * processSync passes to checkToAskUser.
     */
    public static final String LAST_DATE_METER_ASKED = "LAST_DATE_METRIC_ASKED";

    public static final String METRIC_SERVICE_TRIGGERED_UPLOAD = "SERVICE_TRIGGERED_UPLOAD";

    public static final String METRIC_SERVICE_TRIGGERED_UPLOAD_RESULT="INITIATED";

    /**
     * Action that startNielsenAcr puts on its implicit intent;
     * REQUEST_CODE_ACTIVITY_RESULT_NIELSEN_ACR tags the result.
     */
    public static String ACTION_START_NIELSEN_ACR_SERVICE="com.lannelix.embeemeter.EMNielsenAcrService";
    public static final int REQUEST_CODE_ACTIVITY_RESULT_NIELSEN_ACR = 3412;
}
