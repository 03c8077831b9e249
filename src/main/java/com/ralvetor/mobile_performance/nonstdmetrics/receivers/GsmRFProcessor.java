/*
 * Tracks GSM signal strength for the RF55 metric as pending data and as last reported data.
 * updateMetric(SignalStrength) changes only the pending values; currentMetric and submitOnChange
 * write them into one reused RF55 object and record them as reported, and submitOnChange also
 * submits through the client when they changed. Cell location and cell info updates are ignored.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.metrics.rf.RF55;

import java.util.List;

public class GsmRFProcessor extends RadioProcessor {

    private class RF55Data {
        public byte mRssi;           // dBm
        public byte mGsmBer;        // 0-7, 127 when invalid
        public RF55Data() {
            clearData();
        }

        /**
         * Returns false for null, so a null comparison always counts as a change.
         */
        public boolean same( RF55Data other ) {
            boolean same = false;
            if (other != null) {
                same = (mRssi == other.mRssi) && (mGsmBer == other.mGsmBer);
            }
            return same;
        }

        // Writes into the given metric - not a copy
        public void setRF55(RF55 metric) {
            metric.cRssi = mRssi; // always set Rssi. May be -115.
            // A bit error rate of 127 means invalid and is not written to the metric.
            if (mGsmBer != 127) metric.setGsmBer(mGsmBer);
        }

        public String toString() {
            return String.format("Evdo Rssi:%d Ecio::%d", mRssi, mGsmBer);
        }

        public void clearData() {
            mRssi = -115;
            mGsmBer = 127;
        }

        public void copyData(RF55Data d) {
            mRssi = d.mRssi;
            mGsmBer = d.mGsmBer;
        }

        public void copyData(SignalStrength s){
            // Example: a code of 10 gives 10*2-113 = -93 dBm; 31 gives -51 dBm; 32 and above, such
            // as 99, fall back to -115.
            byte tgppCode = (byte) s.getGsmSignalStrength();
            if( tgppCode < 32 )
                mRssi = (byte) (tgppCode * 2 - 113); // Convert to dBm
            else
                mRssi = -115;

            // Given the range 0 to 7 and the fallback 127, the same value that setRF55 skips.
            mGsmBer = constrainedRange(s.getGsmBitErrorRate(), 0, 7, (byte) 127);
        }

    }

    /**
     * The same RF55 instance is returned and submitted every time.
     */
    private RF55 mRF55 = new RF55();
    private RF55Data mNewRF55Data = new RF55Data();
    private RF55Data mPreviousRF55Data = new RF55Data();

    GsmRFProcessor(Context context, IQClient client) {
        super(context, client);
    }

    public int metricId() {
        return RF55.ID;
    }

    public void clearMetric() {
        Log.d("IQAgent","GsmRFProcessor clear metric");
        mNewRF55Data.clearData();
        mNewRF55Data.setRF55(mRF55);
    }

    //
    // Updates the pending data. Does not cause metric to be submitted.
    //
    public void updateMetric(SignalStrength s) {
        Log.d("IQAgent","GsmRFProcessor SignalStrength");
        mNewRF55Data.copyData(s);
    }

    public void updateMetric(CellLocation c) {
    }

    public void updateMetric(List<CellInfo> cList) {
    }

    //
    // Returns the current metric and records it as the last reported data.
    //
    public Metric currentMetric() {
        mNewRF55Data.setRF55(mRF55);
        // Recording the data here keeps a following submitOnChange from resending it.
        mPreviousRF55Data.copyData(mNewRF55Data);
        return mRF55;
    }

    //
    // Submits the metric only if different from previous
    //
    public void submitOnChange() {
        if (!mNewRF55Data.same(mPreviousRF55Data)) {
            // Previous is updated before the submit, so the same data is not sent twice.
            mPreviousRF55Data.copyData(mNewRF55Data);
            mNewRF55Data.setRF55(mRF55);
            mClient.submitMetric(mRF55);
        } else {
            Log.d("IQAgent","GsmRFProcessor no change");
        }
    }
}
