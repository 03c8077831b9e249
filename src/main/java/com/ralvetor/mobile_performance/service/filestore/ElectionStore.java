/*
 * Persistent store kept in the "election" file; its LastRun entry reads "0" until another value is
 * set.
 */
package com.ralvetor.mobile_performance.service.filestore;

import android.content.Context;

public class ElectionStore extends PreferenceStore {

    public static final String FILENAME = "election";

    public static final String LAST_RUN_KEY = "LastRun";
    public static final String NEVER_RUN = "0";


    public ElectionStore(Context context) {
        super(context, FILENAME);

        defaultValues.put(LAST_RUN_KEY, NEVER_RUN);
    }
}
