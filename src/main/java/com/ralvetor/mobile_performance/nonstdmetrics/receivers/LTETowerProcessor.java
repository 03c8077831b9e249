/*
 * Tracks the identity of the registered LTE cell and publishes it as an LC32 metric. Only the
 * CellInfo overload fills mNewLC32Data. currentMetric and submitOnChange write that data into the
 * one reused LC32 and record it as mPreviousLC32Data, so submitOnChange sends only a changed
 * identity. Narrowing to the metric's short fields goes through LO11OnConversion, which reports
 * values that do not fit.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.Context;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.metrics.location.LC32;

import java.util.List;

/**
 * LTE LC32 generator.
 * 
 * LC32 describes the registered LTE cell (MCC, MNC, CI, PCI, TAC).
 */
public class LTETowerProcessor extends RadioProcessor {

    private LC32Data mNewLC32Data;
    private LC32Data mPreviousLC32Data;
    private LC32 mLC32;

    LTETowerProcessor(Context context, IQClient client) {
        super(context, client);
        mNewLC32Data = new LC32Data();
        mPreviousLC32Data = new LC32Data();
        mLC32 = new LC32();
    }

    @Override
    public int metricId() {
        return LC32.ID;
    }

    @Override
    public void clearMetric() {
        Log.d("IQAgent", "LTEProcessor clear metric");

        mNewLC32Data.clearData();
        // Cleared fields hold Integer.MAX_VALUE, which toShort treats as unknown, so clearing
        // writes -1 into the short fields without an LO11. The previous snapshot is kept for the
        // next comparison.
        mNewLC32Data.setLC32(mLC32);
    }

    @Override
    public void updateMetric(SignalStrength signalStrength) {
        // no LC32 information in SignalStrength
    }

    @Override
    public void updateMetric(CellLocation cellLocation) {
        // no LC32 information in CellLocation
        Log.d("IQAgent", "LTEProcessor no CellLocation, no metric");
    }

    @Override
    public void updateMetric(List<CellInfo> cellInfos) {
        // The last registered LTE cell in the list wins, and registered cells of other types are
        // skipped through the caught ClassCastException.
        for (CellInfo cellInfo: cellInfos) {
            if (cellInfo.isRegistered()) {
                Log.d("IQAgent", "LTEProcessor info found");
                try {
                    CellIdentityLte cellIdentity = ((CellInfoLte) cellInfo).getCellIdentity();
                    mNewLC32Data.copyData(cellIdentity);
                } catch (ClassCastException cce) {
                    // not an LTE cell
                }
            }
        }
    }

    @Override
    public Metric currentMetric() {
        mNewLC32Data.setLC32(mLC32);
        // Recording what was returned keeps a following submitOnChange from resending the same
        // identity.
        mPreviousLC32Data.copyData(mNewLC32Data);

        return mLC32;
    }

    @Override
    public void submitOnChange() {
        // Example: a handover that changes only PCI and TAC makes same() false, so the new
        // identity is submitted once. The next call without new cell info logs no change.
        if (!mNewLC32Data.same(mPreviousLC32Data)) {
            mPreviousLC32Data.copyData(mNewLC32Data);
            mNewLC32Data.setLC32(mLC32);

            mClient.submitMetric(mLC32);
        } else {
            Log.d("IQAgent", "LTEProcessor no change");
        }
    }

    /**
     * Internal structure used to hold pre-converted LC32 values (raw).
     */
    private class LC32Data {
        public int mMcc;
        public int mMnc;
        public int mCi;
        public int mPci;
        public int mTac;
        
        public LC32Data() { clearData(); }
        
        public boolean same(LC32Data other) {
            return (other != null) &&
                mMcc == other.mMcc &&
                mMnc == other.mMnc &&
                mCi == other.mCi &&
                mPci == other.mPci &&
                mTac == other.mTac;
        }
        
        public void setLC32(LC32 metric) {
            // setLC32 runs on clear, query and submit, so an out-of-range value sends an LO11 on
            // each of those calls. For example, a TAC of 70000 sends an LO11 and stores 4464. CI
            // goes into an int field without narrowing.
            metric.wMcc = LO11OnConversion.toShort(LC32.ID, "MCC", mMcc, mClient);
            metric.wMnc = LO11OnConversion.toShort(LC32.ID, "MNC", mMnc, mClient);
            metric.dwCellId = mCi;
            metric.wPhysicalCellId = LO11OnConversion.toShort(LC32.ID, "PCI", mPci, mClient);
            metric.wTac = LO11OnConversion.toShort(LC32.ID, "TAC", mTac, mClient);
        }
        
        @Override
        public String toString() {
            return String.format(
                    "MCC:%d MNC:%d CI:%d PCI:%d TAC:%d",
                    mMcc, mMnc, mCi, mPci, mTac);
        }

        public void clearData() {
            mMcc = Integer.MAX_VALUE;
            mMnc = Integer.MAX_VALUE;
            mCi = Integer.MAX_VALUE;
            mPci = Integer.MAX_VALUE;
            mTac = Integer.MAX_VALUE;
        }

        public void copyData(LC32Data other) {
            mMcc = other.mMcc;
            mMnc = other.mMnc;
            mCi = other.mCi;
            mPci = other.mPci;
            mTac = other.mTac;
        }

        public void copyData(CellIdentityLte cellIdentity) {
            // Values are copied as returned. Android reports unavailable identity fields as
            // Integer.MAX_VALUE, which matches the cleared marker used here.
            mMcc = cellIdentity.getMcc();
            mMnc = cellIdentity.getMnc();
            mCi = cellIdentity.getCi();
            mPci = cellIdentity.getPci();
            mTac = cellIdentity.getTac();
        }
    }
}
