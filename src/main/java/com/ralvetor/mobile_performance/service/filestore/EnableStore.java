/*
 * Persistent store kept in the "enable" file for Enable and Time entries; it has no defaults, so
 * getValue returns an empty string until a value is set.
 */
package com.ralvetor.mobile_performance.service.filestore;

import android.content.Context;

public class EnableStore extends PreferenceStore {
    public static final String ENABLE_KEY = "Enable";
    public static final String TIME_KEY = "Time";
    public static final String YES = "Yes";
    public static final String NO = "No";
    public static final String FILENAME = "enable";

    public EnableStore(Context context) {
        super(context, FILENAME);
    }
}
