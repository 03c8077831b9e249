/*
 * Tracks CDMA 1x signal quality as RF65 metrics that hold RSSI and Ec/Io bytes. Readings from
 * SignalStrength or from the registered CDMA cell overwrite a pending sample. submitOnChange sends
 * that sample only when it differs from the last one sent, and currentMetric returns it and marks
 * it as sent, so the next submitOnChange stays silent until a new reading changes it. clearMetric
 * puts the unavailable marker into the pending sample and the metric but leaves the sent sample
 * untouched.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.SignalStrength;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.metrics.rf.RF65;

import java.util.List;

public class CdmaRFProcessor extends RadioProcessor {
    private class RF65Data
    {
        public byte mRssi;
        public byte mEcio;

        public RF65Data() {clearData();}
        /**
         * Returns false for null, so comparing against no sample counts as a change.
         */
        public boolean same(RF65Data other)
        {
            return ((other != null) &&
                    (mRssi == other.mRssi) &&
                    (mEcio == other.mEcio));
        }

        public void setRF65(RF65 metric)
        {
            metric.cRssi = mRssi;
            metric.cEcio = mEcio;
        }

        @Override
        public String toString() { return String.format("Evdo Rssi:%d Ecio::%d", mRssi, mEcio);}

        public void clearData()
        {
            // 127 marks a value as unavailable
            mRssi = (byte) 127;
            mEcio = (byte) 127;
        }

        public void copyData(RF65Data d)
        {
            mRssi = d.mRssi;
            mEcio = d.mEcio;
        }

        public void copyData(SignalStrength s)
        {
            mRssi = constrainedRange(dbm(s), -120, 0, (byte) -127);

            // Integer division truncates toward zero, so an Ec/Io of -125 tenths becomes -12 dB
            // before it goes to constrainedRange with limits -25 and 0 and the byte -127.
            mEcio = constrainedRange(ecio(s)/10, -25, 0, (byte) -127);
       }

        public void copyData(CellSignalStrengthCdma css)
        {
            mRssi = constrainedRange(dbm(css), -120, 0, (byte) -127);

            mEcio = constrainedRange(ecio(css)/10, -25, 0, (byte) -127);
        }
    }

    /**
     * Holds the pending sample. mPreviousRF65Data is the last sample submitted or returned by
     * currentMetric, and both start at 127.
     */
    private RF65Data mNewRF65Data = new RF65Data();
    private RF65Data mPreviousRF65Data = new RF65Data();
    private RF65 mRF65 = new RF65();

    CdmaRFProcessor(Context context, IQClient client) {
        super(context,client);
    }

    // The 1x readings (EvdoRFProcessor reads the EVDO ones): dBm, and Ec/Io in tenths of a dB.
    protected int dbm(SignalStrength s) { return s.getCdmaDbm(); }

    protected int ecio(SignalStrength s) { return s.getCdmaEcio(); }

    protected int dbm(CellSignalStrengthCdma css) { return css.getCdmaDbm(); }

    protected int ecio(CellSignalStrengthCdma css) { return css.getCdmaEcio(); }

    @Override
    public int metricId() { return RF65.ID;}

    @Override
    public void clearMetric()
    {
        Log.d("IQAgent","CdmaRFProcessor clear metric");
        mNewRF65Data.clearData();
        mNewRF65Data.setRF65(mRF65);
    }
    @Override
    public void updateMetric(SignalStrength s)
    {
        Log.d("IQAgent","CdmaRFProcessor SignalStrength");
        mNewRF65Data.copyData(s);
    }
    @Override
    public void updateMetric(CellLocation c) {} // do nothing
    @Override
    public void updateMetric(List<CellInfo> cList)
    {
        // Every registered cell is tried, and a later registered CDMA cell overwrites an earlier
        // one. A non-CDMA cell fails the cast and is skipped.
        for(CellInfo cInfo : cList) {
            if(cInfo.isRegistered()) {
                Log.d("IQAgent","CdmaRFProcessor info found");
                try {
                    CellSignalStrengthCdma cSignalStrength = ((CellInfoCdma) cInfo).getCellSignalStrength();
                    mNewRF65Data.copyData(cSignalStrength);
                }
                catch(ClassCastException e) {
                }
            }
        }
    }

    @Override
    public Metric currentMetric()   {
        mNewRF65Data.setRF65(mRF65);
        mPreviousRF65Data.copyData(mNewRF65Data);
        return mRF65;
    }

    @Override
    public void submitOnChange() {
        // Example: RSSI -85 and Ec/Io -8 against a previous -85 and -8 submits nothing. A move to
        // RSSI -90 first copies the sample to previous, then into the metric, and submits it.
        if(!mNewRF65Data.same(mPreviousRF65Data)) {
            mPreviousRF65Data.copyData(mNewRF65Data);
            mNewRF65Data.setRF65(mRF65);
            mClient.submitMetric(mRF65);
        }
        else {
            Log.d("IQAgent","CdmaRFProcessor no change");
        }
    }

};
