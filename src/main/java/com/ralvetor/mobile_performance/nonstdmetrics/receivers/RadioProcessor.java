package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.MetricQueryCallback;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * One radio metric that RadioWatcher feeds from the telephony callbacks. A processor keeps the
 * latest readings, submits its metric when they change, and answers a query of its metric with
 * currentMetric().
 */
public abstract class RadioProcessor {
    protected Context mContext;
    protected IQClient mClient;

    RadioProcessor(Context context, IQClient client) {
        mContext = context;
        mClient = client;
        mClient.registerQueriableMetric(metricId(), new MetricQueryCallback() {
            @Override
            public void onMetricQuery(int metricID, ByteBuffer extraData) {
                mClient.submitMetric(currentMetric());
            }
        });
    }

    /**
     * The value as a byte when it lies in min..max, otherwise outOfRange.
     */
    protected static byte constrainedRange(int value, int min, int max, byte outOfRange) {
        return (value >= min && value <= max) ? (byte) value : outOfRange;
    }

    public abstract int metricId();

    public abstract void clearMetric();

    public abstract void updateMetric(SignalStrength s);

    public abstract void updateMetric(CellLocation c);

    public abstract void updateMetric(List<CellInfo> cList);

    public abstract Metric currentMetric();

    public abstract void submitOnChange();
}
