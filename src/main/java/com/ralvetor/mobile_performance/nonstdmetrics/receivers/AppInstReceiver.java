/*
 * Turns package-install broadcasts into UI4D metrics. While listening, each ACTION_PACKAGE_ADDED
 * broadcast with a package URI yields a package name. newPackage then fills the one shared UI4D
 * with an attempt id, the app instance id, a result of 1 and a message naming the installer and
 * APK size, submits it and asks GenUI4B for a matching metric. The attempt id comes from a counter
 * seeded from the clock and advanced after each submission.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.ReceiverMetricSource;
import com.ralvetor.mobile_performance.client.metrics.ui.UI4D;
import com.ralvetor.mobile_performance.nonstdmetrics.oneshots.GenUI4B;
import com.ralvetor.mobile_performance.nonstdmetrics.scanners.AppUtil;

import java.io.File;

public class AppInstReceiver extends ReceiverMetricSource{
    private static final int [] METRIC_IDS = new int [] {
        UI4D.ID,
    };

    private UI4D mUI4D;
    private int nextAttemptId;
    private Context mContext;


    public AppInstReceiver(Context aContext, IQClient aclient) {
        super (aclient);
        mContext = aContext;
        mUI4D = new UI4D();

        // Keeps the low 16 bits of the millisecond clock in the upper half of the int and leaves
        // the low half zero. For example, a clock ending in 0x2345 gives 0x23450000, and the
        // result can be negative.
        nextAttemptId = (int) (System.currentTimeMillis() << 16);
    }

    private void incrementAttemptId() {
        ++nextAttemptId;
        // Wraps to 1 instead of overflowing, so 0x7fffffff itself is never used as an id.
        if(nextAttemptId == 0x7fffffff) {
            nextAttemptId = 0x00000001;
        }
    }

    /**
     * Synchronized because every call overwrites the same UI4D and attempt counter. The id is
     * advanced only after the metric has been sent.
     */
    synchronized public void newPackage(String packageName) {
        processUI4D(packageName);
        incrementAttemptId();
	}

    private String getInstallSource(String packageName) {
        String installSource = "UNKNOWN";
        try {
            PackageManager pm=mContext.getPackageManager();
            // The default UNKNOWN is kept only if this call throws. A null installer name is
            // returned as is, and the format below prints it as null.
            installSource= pm.getInstallerPackageName(packageName);
        }
        catch (Exception e) {
            Log.d("IQAgent", "UI2A cannot find install source for " + packageName + ": " + e.toString());
        }
        return installSource;
    }

    private long getPackageSize(String packageName) {
        long packageSize = -1;
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName,0);
            File theFile = new File(pi.applicationInfo.sourceDir);
            packageSize = theFile.length();
        }
        catch (Exception e) {
            Log.d("IQAgent", "UI2A cannot find package size for " + packageName + ": " + e.toString());
        }
        return packageSize;
    }


    private void processUI4D(String packageName) {
        mUI4D.dwAttemptId = nextAttemptId;
        mUI4D.qwInstAppId = AppUtil.generateLongAppInstanceId(packageName, mContext);
        mUI4D.wResult = 1;
        mUI4D.szResultMsg = String.format("Source:%s size:%d", getInstallSource(packageName), getPackageSize(packageName));
        mClient.submitMetric(mUI4D);
        // try to also generate a gen metric for this app
        GenUI4B.externalSubmit(packageName);
    }

    private BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getData().getSchemeSpecificPart();
            newPackage(packageName);
        }
    };



    @Override
    protected void beginListening() {
        IntentFilter ifilt = new IntentFilter();
        ifilt.addAction(Intent.ACTION_PACKAGE_ADDED);
        ifilt.addDataScheme("package");
        mContext.registerReceiver(installReceiver,ifilt);
        Log.d("IQAgent", "UI2A-UI4D install receiver registered");
    }

    @Override
    protected void endListening() {
        mContext.unregisterReceiver(installReceiver);
        Log.d("IQAgent", "UI2A-UI4D install receiver unregistered");
    }

    @Override
    protected int [] getMetricList() {
        return METRIC_IDS;
    }
}
