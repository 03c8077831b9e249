/*
 * Persistent store for a connection status string that defaults to "disconnected". It also has a
 * helper that turns a numeric status code into one of the status names.
 */
package com.ralvetor.mobile_performance.service.filestore;

import android.content.Context;

import java.util.HashMap;

public class ServiceStatus extends PreferenceStore {
    public static final String FILENAME = "servicestatus";

    public static final String SERVICE_KEY = "CadetConnectStatus";
    public static final String SERIAL_KEY = "CadetConnectStatus";

    public static final String DISCONNECTED = "disconnected";
    public static final String CONNECTING = "connecting";
    public static final String CONNECTED = "connected";
    public static final String CONNECTION_FAILURE = "connection failure";
    public static final String UNKNOWN = "unknown";

    /**
     * Codes 1 to 4 map, in order, to disconnected, connecting, connected and connection failure.
     */
    private static final HashMap<Integer, String> serialMap =
            new HashMap<Integer, String>() {
                {
                    put(1, DISCONNECTED);
                    put(2, CONNECTING);
                    put(3, CONNECTED);
                    put(4, CONNECTION_FAILURE);
                }
            };

    public ServiceStatus(Context context) {
        super(context, FILENAME);
        defaultValues.put(SERVICE_KEY, DISCONNECTED);
    }

    /**
     * Any other code, including null, yields "unknown"; for example, 3 gives "connected" and 7
     * gives "unknown".
     */
    public String mapSerialIntToValue(Integer serialInt) {
        String result = UNKNOWN;
        if (serialMap.containsKey(serialInt)) {
            result = serialMap.get(serialInt);
        }
        return result;
    }
}
