/*
 * Turns package-removal broadcasts into UI4E metrics. While registered, each
 * ACTION_PACKAGE_REMOVED broadcast gives the package name from its URI. removedPackage fills the
 * one shared UI4E with the app instance id, a type code, the name, result 1 and a fixed message,
 * submits it and passes the name to GenUI4B.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.ReceiverMetricSource;
import com.ralvetor.mobile_performance.client.metrics.ui.UI4E;
import com.ralvetor.mobile_performance.nonstdmetrics.oneshots.GenUI4B;
import com.ralvetor.mobile_performance.nonstdmetrics.scanners.AppUtil;

public class AppRemoveReceiver extends ReceiverMetricSource {

    private static final int [] METRIC_IDS = new int [] {
            UI4E.ID,
    };

    private UI4E ui4e;
    private Context mContext;

    public AppRemoveReceiver(Context aContext, IQClient aclient) {
        super (aclient);
        mContext = aContext;
        ui4e = new UI4E();
    }

    /**
     * Synchronized because every broadcast overwrites the same UI4E fields before submitting it.
     */
    synchronized public void removedPackage(String packageName) {
        ui4e.qwInstAppId = AppUtil.generateLongAppInstanceId(packageName, mContext);
        ui4e.wResult = 1;
        ui4e.ucAppType = AppUtil.mapNameToIqCode(packageName);
        ui4e.szAppName = packageName;
        ui4e.szResultMsg = "Package Removed";
        mClient.submitMetric(ui4e);
        GenUI4B.externalSubmit(packageName);
    }


    private BroadcastReceiver uninstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For a package: URI, the scheme-specific part is the bare package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            removedPackage(packageName);

        }
    };



    @Override
    protected void beginListening() {
        IntentFilter ifilt = new IntentFilter();
        ifilt.addAction(Intent.ACTION_PACKAGE_REMOVED);
        ifilt.addDataScheme("package");
        // Registration uses the receiver field, so endListening can unregister that same object.
        mContext.registerReceiver(uninstallReceiver,ifilt);
        Log.d("IQAgent", "UI4E receiver registered");
    }

    @Override
    protected void endListening() {
        mContext.unregisterReceiver(uninstallReceiver);
        Log.d("IQAgent","UI4E receiver unregistered");
    }

    @Override
    protected int [] getMetricList() {
        return METRIC_IDS;
    }

}
