/*
 * Narrows int metric fields to short and reports values that do not fit by submitting an LO11 that
 * names the metric, the field and the value. A single static LO11 is reused, and toShort is
 * synchronized on the class so that concurrent callers cannot overwrite it between filling and
 * submitting.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.metrics.lo.LO11;

/**
 * LO11 (information metric) helper
 */
public class LO11OnConversion {

    private final static int UNKNOWNDATA = Integer.MAX_VALUE;
    private final static int ALTUNKNOWNDATA = -1;
    private final static int HIGHBITS = 0xFFFF0000;

    private static LO11 sLO11 = new LO11();

    // Truncate to a short, submitting an LO11 when a known value does not fit
    public static synchronized short toShort(int metricId, String fieldName, int value, IQClient client) {
        short result = (short) value;
        // Example: 70000 has high bits set, so an LO11 is sent and 4464 is returned.
        // Integer.MAX_VALUE and -1 count as unknown and return -1 silently. Every other negative
        // value also has high bits set, so it is reported.
        if ((((value & HIGHBITS) != 0) && value != UNKNOWNDATA)
                && value != ALTUNKNOWNDATA) {

            Log.d("IQAgent",
                    "Collect LO11 for Metric:" + Metric.idToString(metricId) + " Field:" + fieldName
                    + " OutOfRangeValue:" + value);

            sLO11.mMetric = metricId;
            sLO11.mInformation = String.format("%s : %d", fieldName, value);

            // Submit
            client.submitMetric(sLO11);
        }

        return result;
    }

}
