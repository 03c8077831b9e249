package com.ralvetor.mobile_performance.nonstdmetrics.oneshots;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ralvetor.mobile_performance.client.EventCallback;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;
import com.ralvetor.mobile_performance.client.metrics.ui.UI5B;
import com.ralvetor.mobile_performance.nonstdmetrics.scanners.AppUtil;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

public class GenUI5B extends QueryOnlyMetric {
    // The general design of this class is of a single shot query
    // that only grabs the state when submit is called, so it is not a
    // passive receiver or source.  In order for it to find the set
    // of uids to report on, it relies on externalSubmit being invoked
    // by other work running in the agent when it detects a new uid
    // in use, so that at least one UI5B is submitted for that uid.

    private static final boolean DEBUG = true;
    private static final String defaultVersion = "Unknown";
    private UI5B mUI5B;
    private EventCallback mEventCallback;
    private Context mContext;

    // expect this contains only uids which have been submitted in a UI5B
    private static Set<Integer> mSeenUIDs = new HashSet<Integer>();
    // access synchronized using sSyncSeen
    private static Object sSyncSeen = new Object();

    /**
     * This is volatile because externalSubmit reads it without the class lock. externalSubmit does
     * nothing until getInstance has been called once.
     */
    private static volatile GenUI5B mInstance = null;

    // Get a unique instance for this class
    public static synchronized GenUI5B getInstance(Context c, IQClient cl) {
        // Later calls return the first instance and ignore their own arguments.
        if (mInstance == null) {
            mInstance = new GenUI5B(c, cl);
        }

        return mInstance;
    }

    private GenUI5B(Context c, IQClient cl) {
        super(cl);
        mUI5B = new UI5B();
        mContext = c;

        // Allow an event to reset the tracking list
        mEventCallback = new EventCallback() {
            @Override
            public void onEvent(int eventType, int eventParam, ByteBuffer extraData) {
                String inCommand = extraDataToString(extraData);
                Log.d("IQAgent", "UI5B checking for RESETHIST:" + inCommand);
                if (inCommand.contains("RESETHIST")){
                    resetSeenList();
                }
            }
        };

        Log.d("IQAgent", "Registering UI5B callback");
        mClient.registerForEvent(0x80000008, UI5B.ID, mEventCallback);
    }

    @Override
    public int metricID() {
        return (UI5B.ID);
    }

    private void resetSeenList() {
        Log.d("IQAgent", "UI5B reset mSeenUIDs");
        synchronized (sSyncSeen) {
            mSeenUIDs.clear();
        }
    }

    @Override
    public void submit() {
        Log.d("IQAgent", "UI5B submit");
        synchronized (sSyncSeen) {
            // sSyncSeen is held for the whole loop, so externalSubmit and a reset cannot change
            // mSeenUIDs mid-iteration. Every seen uid is submitted again on each call.
            for (Integer uid : mSeenUIDs) {
                submit(uid);
            }
        }
    }

    // Allow the processes to track what they'd like to include in the
    // map/gen of UI5B.  It also allows new ones to get created once
    // the event is triggered.
    private synchronized void submit(Integer uid) {
        // mUI5B is shared, so this method locks the instance. On the externalSubmit path the lock
        // order is sSyncSeen, then the instance.
        mUI5B.dwAppUID = (int) uid;
        PackageManager pm = mContext.getPackageManager();
        String[] pkgs = pm.getPackagesForUid(uid);
        // getPackagesForUid gives null for a uid with no packages. In that case nothing is
        // submitted, but the uid stays in mSeenUIDs.
        if (pkgs != null) {
            // Each package sharing the uid gets its own UI5B with its own instance id.
            for (String s : pkgs) {
                mUI5B.qwInstAppID = AppUtil.generateLongAppInstanceId(s, mContext);
                mClient.submitMetric(mUI5B);

                // in the case of no UI5B being initially created, make sure
                // you get a UI4B if the pseudo UI5B trigger things.
                GenUI4B.externalSubmit(s);
                Log.d("IQAgent", "GenUI5B.submit UID:" + mUI5B.dwAppUID
                        + " qwAppInstId:" + mUI5B.qwInstAppID + " for:"
                        + s);
            }
        }
    }

    public static void externalSubmit(int uid) {
        if (mInstance != null) {
            synchronized (sSyncSeen) {
                // check if already exists and only submit if doesn't exist in set
                if (mSeenUIDs.add(uid)) {
                    mInstance.submit(uid);
                }
            }
        }
    }
}
