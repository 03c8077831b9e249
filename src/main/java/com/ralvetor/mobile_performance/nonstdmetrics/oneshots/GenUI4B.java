package com.ralvetor.mobile_performance.nonstdmetrics.oneshots;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralvetor.mobile_performance.client.EventCallback;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;
import com.ralvetor.mobile_performance.client.metrics.ui.UI4B;
import com.ralvetor.mobile_performance.nonstdmetrics.scanners.AppUtil;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

public class GenUI4B extends QueryOnlyMetric {
    // As GenUI5B: a single shot query that reports the packages which other
    // work in the agent (installs, removals, the uid map) passes to
    // externalSubmit, so that at least one UI4B is submitted for each.

    private static final String defaultVersion = "Unknown";
    private UI4B mUI4B;
    private EventCallback mEventCallback;
    private Context mContext;

    // expect this contains only packages which have been submitted in a UI4B
    private static Set<String> mSeenPackages = new HashSet<String>();
    // access synchronized using sSyncSeen
    private static Object sSyncSeen = new Object();

    /**
     * Volatile because externalSubmit reads it without the class lock. externalSubmit does
     * nothing until getInstance has been called once.
     */
    private static volatile GenUI4B mInstance = null;

    // Get a unique instance for this class
    public static synchronized GenUI4B getInstance(Context c, IQClient cl) {
        if (mInstance == null) {
            mInstance = new GenUI4B(c, cl);
        }

        return mInstance;
    }

    private GenUI4B(Context c, IQClient cl) {
        super(cl);
        mUI4B = new UI4B();
        mContext = c;

        // Allow an event to reset the tracking list
        mEventCallback = new EventCallback() {
            @Override
            public void onEvent(int eventType, int eventParam, ByteBuffer extraData) {
                String inCommand = extraDataToString(extraData);
                Log.d("IQAgent", "UI4B checking for RESETHIST:" + inCommand);
                if (inCommand.contains("RESETHIST")){
                    resetSeenList();
                }
            }
        };

        mClient.registerForEvent(0x80000008, UI4B.ID, mEventCallback);
    }

    @Override
    public int metricID() {
        return (UI4B.ID);
    }

    private void resetSeenList() {
        Log.d("IQAgent", "UI4B reset mSeenPackages");
        synchronized (sSyncSeen) {
            mSeenPackages.clear();
        }
    }

    @Override
    public void submit() {
        synchronized (sSyncSeen) {
            for (String pkg : mSeenPackages) {
                submit(pkg);
            }
        }
    }

    // A package that is gone (a removal) is reported by its name and id alone.
    private synchronized void submit(String pkg) {
        PackageManager pm = mContext.getPackageManager();
        mUI4B.qwInstAppID = AppUtil.generateLongAppInstanceId(pkg, mContext);
        mUI4B.ucAppType = AppUtil.mapNameToIqCode(pkg);
        mUI4B.szAppName = pkg;
        mUI4B.szAppDescription = "";
        mUI4B.szAppVersion = defaultVersion;
        try {
            PackageInfo pi = pm.getPackageInfo(pkg, 0);
            mUI4B.szAppDescription = String.valueOf(pi.applicationInfo.loadLabel(pm));
            if (pi.versionName != null) {
                mUI4B.szAppVersion = pi.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("IQAgent", "GenUI4B no package info for " + pkg);
        }
        mClient.submitMetric(mUI4B);
    }

    public static void externalSubmit(String pkg) {
        if (mInstance != null) {
            synchronized (sSyncSeen) {
                // only submit a package not already in the set
                if (mSeenPackages.add(pkg)) {
                    mInstance.submit(pkg);
                }
            }
        }
    }
}
