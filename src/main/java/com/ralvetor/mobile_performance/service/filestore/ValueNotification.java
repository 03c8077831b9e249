/*
 * Passes preference changes between components by broadcast. PreferenceStore calls the static
 * notifyChange, which sends an intent whose action encodes the file and key. Each instance
 * registers a receiver for one file/key action and hands the received value to its callback.
 * Sender and receiver both use the permission from variantHelper, and an instance stays registered
 * until deregister is called.
 */
package com.ralvetor.mobile_performance.service.filestore;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.service.variantHelper;

public class ValueNotification {
    private static final String PREFIX_TAG = ".ipc.filestore.key.";
    private static final String VALUE_EXTRA = "VALUE";

    private static String s_intentPrefix = null;

    /**
     * Cached after the first call, so the package name of the first context passed is used for
     * every later action.
     */
    private static String getIntentPrefix(Context context) {
        if (s_intentPrefix == null) {
            s_intentPrefix = context.getPackageName() + PREFIX_TAG;
        }
        return s_intentPrefix;
    }

    /**
     * For example, file "usersettings" and key "Logging" give
     * "<package>.ipc.filestore.key.usersettings.Logging".
     */
    private static String intentName(Context context, String pfile, String key) {
        return getIntentPrefix(context) + pfile + "." + key;
    }

    static void notifyChange(Context context, String pfile, String key, String value) {
        Intent intent = new Intent();
        intent.setAction(intentName(context, pfile, key));
        intent.putExtra(VALUE_EXTRA, value);
        // Only receivers holding this permission get the broadcast.
        context.sendBroadcast(intent, variantHelper.getIPCPermission(context));
        Log.d("IQAgent", "Value notification file:" + pfile + " key:" + key);
    }

    private PreferenceStoreCallback mPsc;
    private BroadcastReceiver mBroadcastReceiver;
    private Context mContext;

    public ValueNotification(Context context, String pfile, String key, PreferenceStoreCallback psc) {
        mPsc = psc;
        mContext = context;

        IntentFilter filter = new IntentFilter();
        filter.addAction(intentName(context, pfile, key));

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String value = intent.getStringExtra(VALUE_EXTRA);
                // Any exception thrown by the callback is caught and discarded here.
                try {
                    mPsc.onChangedPreferenceValue(value);
                } catch (Exception e) {
                }
            }
        };

        // Broadcasters must hold the same permission; with no handler given, onReceive runs on the
        // main thread.
        context.registerReceiver(mBroadcastReceiver, filter, variantHelper.getIPCPermission(context), null);
    }

    public void deregister() {
        // Uses the context given at construction; Android throws IllegalArgumentException if the
        // receiver is already unregistered.
        mContext.unregisterReceiver(mBroadcastReceiver);
    }
}
