/*
 * Persistent user settings store whose constructor supplies defaults for the enable flag,
 * connection mode, port, address and logging, so getValue gives a usable answer before anything is
 * saved.
 */
package com.ralvetor.mobile_performance.service.filestore;

import android.content.Context;

public class UserSettings extends PreferenceStore {

    public static final String FILENAME = "usersettings";
    public static final String CADET_KEY = "CadetEnable";
    public static final String CADET_CONNECTION_TYPE_KEY = "CadetMode";
    public static final String CADET_PORT_KEY = "CadetPort";
    public static final String CADET_IP_KEY = "CadetIP";
    public static final String LOGGING_KEY = "Logging";
    public static final String UPLOAD_URL_KEY = "UploadURL";
    /**
     * Strings written to the enable and logging keys; their defaults use DISABLE.
     */
    public static final String ENABLE = "enable";
    public static final String DISABLE = "disable";
    /**
     * Values for the connection mode key, which defaults to PASSIVE.
     */
    public static final String ACTIVE = "active";
    public static final String PASSIVE = "passive";
    // CADET defaults
    private static final String CDSV_IP_DEFAULT_VALUE = "10.0.2.2";
    private static final int SDSV_UDP_PORT_DEFAULT_VALUE = 27020;

    public UserSettings(Context context) {
        super(context, FILENAME);
        defaultValues.put(CADET_KEY, DISABLE);
        defaultValues.put(CADET_CONNECTION_TYPE_KEY, PASSIVE);
        // Stored as its decimal string, because every value in the store is text.
        defaultValues.put(CADET_PORT_KEY, String.valueOf(SDSV_UDP_PORT_DEFAULT_VALUE));
        defaultValues.put(CADET_IP_KEY, CDSV_IP_DEFAULT_VALUE);
        defaultValues.put(LOGGING_KEY, DISABLE);
        // Where the agent uploads its kept metrics; none until it is set.
        defaultValues.put(UPLOAD_URL_KEY, "");
    }
}
