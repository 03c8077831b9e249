/*
 * Reports per-app network byte counts as UI59 metrics, one per distinct UID among the installed
 * applications. It skips UIDs with no traffic and UIDs whose tx+rx total has not changed since
 * their last report. Each call to submit scans the installed apps, and submitMetric fills the one
 * shared UI59 object, submits it, records the total and passes the UID on to GenUI5B. An event
 * whose extra data contains RESETHIST empties the recorded totals, so every UID with traffic is
 * reported again on the next pass.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.oneshots;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ralvetor.mobile_performance.client.EventCallback;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;
import com.ralvetor.mobile_performance.client.metrics.ui.UI59;
import com.ralvetor.mobile_performance.stdmetrics.TrafficStats;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class GenUI59 extends QueryOnlyMetric {
    private final UI59 mMetric;

    private final Context mContext;
    /**
     * Holds the last submitted tx+rx total for each UID. It is read and written only while holding
     * uidSync, because the reset callback clears it outside the submit lock.
     */
    private HashMap<Integer, Long> mUIDLastTotal = new HashMap<Integer, Long>();
    private Object uidSync = new Object();
    private EventCallback mEventCallback;

    public GenUI59(Context c, IQClient cl) {
        super (cl);
        mContext = c;
        mMetric = new UI59();

        // Allow an event to reset the tracking list
        mEventCallback = new EventCallback() {
            @Override
            public void onEvent(int eventType, int eventParam, ByteBuffer extraData) {
                String inCommand = extraDataToString(extraData);
                Log.d("IQAgent", "UI59 checking for RESETHIST:" + inCommand);
                if (inCommand.contains("RESETHIST")){
                    resetSeenList();
                }
            }
        };

        mClient.registerForEvent(0x80000008, UI59.ID, mEventCallback);
    }

    private void resetSeenList() {
        Log.d("IQAgent", "UI59 reset mUIDLastTotal");
        synchronized (uidSync) {
            mUIDLastTotal.clear();
        }
    }

    @Override
    public synchronized void submit() {
        // A set is used because apps that share a UID each appear in the list, but each UID must
        // give only one report.
        HashSet<Integer> uidSet = new HashSet<Integer>();


        List<ApplicationInfo> list = mContext.getPackageManager()
				.getInstalledApplications(0);

		for (ApplicationInfo i : list) {
            uidSet.add(i.uid);
        }

        for (Integer i : uidSet) {
            submitMetric(i);
        }
    }

    @Override
    public int metricID() {
        return (UI59.ID);
    }

    private void submitMetric(int uid) {
        mMetric.dwAppUID = uid;

        mMetric.qwTxBytes = TrafficStats.getUidTxBytes(uid);
        mMetric.qwRxBytes = TrafficStats.getUidRxBytes(uid);

        long total = mMetric.qwTxBytes + mMetric.qwRxBytes;

        // don't report if there is no real traffic
        if ((mMetric.qwTxBytes > 0) || (mMetric.qwRxBytes > 0)) {
            synchronized (uidSync) {
                // don't report if it matches the last value submitted for this uid
                if (!mUIDLastTotal.containsKey(uid) || (total != mUIDLastTotal.get(uid))) {
                    mClient.submitMetric(mMetric);
                    Log.d("IQAgent", "UI59 uid:" + uid + " total:" + total);
                    mUIDLastTotal.put(uid, total);
                    // try to also generate a UI5B for the live UID
                    GenUI5B.externalSubmit(uid);
                }
            }
        }
    }
}
