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

/**
 * Keeps the latest EVDO signal readings and reports them in RF65, the metric CdmaRFProcessor
 * reports the 1x readings in. RF65 is submitted only when they differ from the readings last
 * submitted or returned by currentMetric.
 */
public class EvdoRFProcessor extends RadioProcessor {
    private class EvdoData
    {
        public byte mRssi;
        public byte mEcio;

        public EvdoData() {clearData();}

        public boolean same(EvdoData other)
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

        public void clearData()
        {
            // 127 marks a value as unavailable
            mRssi = (byte) 127;
            mEcio = (byte) 127;
        }

        public void copyData(EvdoData d)
        {
            mRssi = d.mRssi;
            mEcio = d.mEcio;
        }

        public void copyData(SignalStrength s)
        {
            mRssi = constrainedRange(s.getEvdoDbm(), -120, 0, (byte) -127);

            // getEvdoEcio reports tenths of a dB
            mEcio = constrainedRange(s.getEvdoEcio()/10, -25, 0, (byte) -127);
        }

        public void copyData(CellSignalStrengthCdma css)
        {
            mRssi = constrainedRange(css.getEvdoDbm(), -120, 0, (byte) -127);

            mEcio = constrainedRange(css.getEvdoEcio()/10, -25, 0, (byte) -127);
        }
    }

    private EvdoData mNewEvdoData = new EvdoData();
    private EvdoData mPreviousEvdoData = new EvdoData();
    private RF65 mRF65 = new RF65();

    EvdoRFProcessor(Context context, IQClient client) {
        super(context,client);
    }

    @Override
    public int metricId() { return RF65.ID;}

    @Override
    public void clearMetric()
    {
        Log.d("IQAgent","EvdoRFProcessor clear metric");
        mNewEvdoData.clearData();
        mNewEvdoData.setRF65(mRF65);
    }
    @Override
    public void updateMetric(SignalStrength s)
    {
        Log.d("IQAgent","EvdoRFProcessor SignalStrength");
        mNewEvdoData.copyData(s);
    }
    @Override
    public void updateMetric(CellLocation c) {} // do nothing
    @Override
    public void updateMetric(List<CellInfo> cList)
    {
        // Registered CDMA cells only; the last one wins.
        for(CellInfo cInfo : cList) {
            if(cInfo.isRegistered()) {
                try {
                    CellSignalStrengthCdma cSignalStrength = ((CellInfoCdma) cInfo).getCellSignalStrength();
                    mNewEvdoData.copyData(cSignalStrength);
                }
                catch(ClassCastException e) {
                }
            }
        }
    }

    @Override
    public Metric currentMetric()   {
        mNewEvdoData.setRF65(mRF65);
        mPreviousEvdoData.copyData(mNewEvdoData);
        return mRF65;
    }

    @Override
    public void submitOnChange() {
        if(!mNewEvdoData.same(mPreviousEvdoData)) {
            mPreviousEvdoData.copyData(mNewEvdoData);
            mNewEvdoData.setRF65(mRF65);
            mClient.submitMetric(mRF65);
        }
        else {
            Log.d("IQAgent","EvdoRFProcessor no change");
        }
    }
}
