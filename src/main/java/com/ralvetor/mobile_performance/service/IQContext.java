package com.ralvetor.mobile_performance.service;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context the agent keeps in statics and stores: the application context, never a receiver's
 * restricted one.
 */
public class IQContext {

    public static Context getContextWrapper(Context context) {
        return new ContextWrapper(context.getApplicationContext());
    }
}
