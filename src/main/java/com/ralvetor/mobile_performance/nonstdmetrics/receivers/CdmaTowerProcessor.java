/*
 * Tracks the registered CDMA cell's system, network and base-station ids plus the base station's
 * latitude and longitude, and turns them into the LC31 metric. Values arrive either from a
 * CdmaCellLocation or from a registered CellInfoCdma and go into a pending snapshot. A second
 * snapshot holds what was last handed out. currentMetric and submitOnChange both copy pending into
 * that previous snapshot, and submitOnChange submits only when the two differ. clearMetric resets
 * only the pending snapshot back to the Integer.MAX_VALUE "unset" values.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.Context;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellLocation;
import android.telephony.SignalStrength;
import android.telephony.cdma.CdmaCellLocation;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.metrics.location.LC31;

import java.util.List;

/** Processor for collecting the CDMA tower metric LC31 **/
public class CdmaTowerProcessor extends RadioProcessor {
    /**
     * Pending values, written by the updateMetric overloads and reset by clearMetric.
     */
    private LC31Data mNewLC31Data;
    /**
     * Values last returned by currentMetric or submitted by submitOnChange; the baseline for
     * change detection.
     */
    private LC31Data mPreviousLC31Data;
    /**
     * One LC31 instance is reused, so an object returned earlier is overwritten by later setLC31
     * calls.
     */
    private LC31 mLC31;

    CdmaTowerProcessor(Context context, IQClient client) {

        super(context, client);

        mNewLC31Data = new LC31Data();
        mPreviousLC31Data = new LC31Data();
        mLC31 = new LC31();
    }

    @Override
    public int metricId() {
        return LC31.ID;
    }

    @Override
    public void clearMetric() {
        mNewLC31Data.clearData();
        // Pushes the cleared MAX_VALUE fields into mLC31, so the metric shows unset values until
        // new data arrives.
        mNewLC31Data.setLC31(mLC31);

        Log.d("IQAgent", "CdmaTowerProcessor cleared metric");
    }

    @Override
    public void updateMetric(SignalStrength signalStrength) {
        // Do nothing; this does not apply to LC31
    }

    @Override
    public void updateMetric(CellLocation location) {
        try {
            // A location from another radio type throws ClassCastException, which is swallowed, so
            // the pending data stays unchanged.
            CdmaCellLocation cLocation = (CdmaCellLocation) location;
            mNewLC31Data.copyData(cLocation);
            Log.d("IQAgent", "CdmaTowerProcessor found CellInfo");
        }
        catch (ClassCastException ex) {
        }
    }

    @Override
    public void updateMetric(List<CellInfo> cellInfo) {
        for (CellInfo cInfo : cellInfo) {
            // Only registered cells are copied. If several registered cells are CDMA, the last one
            // in the list wins. Registered non-CDMA cells are skipped through the caught cast.
            if (cInfo.isRegistered()) {
                try {
                    CellInfoCdma cCdma = (CellInfoCdma) cInfo;
                    CellIdentityCdma cIdentity = cCdma.getCellIdentity();
                    mNewLC31Data.copyData(cIdentity);
                    Log.d("IQAgent", "CdmaTowerProcessor found CellIdenity");
                }
                catch (ClassCastException ex) {
                }
            }
        }
    }

    @Override
    public Metric currentMetric() {
        mNewLC31Data.setLC31(mLC31);
        // Also moves the baseline, so a submitOnChange with no update in between submits nothing.
        mPreviousLC31Data.copyData(mNewLC31Data);

        Log.d("IQAgent", "CdmaTowerProcessor query");

        return mLC31;
    }

    @Override
    public void submitOnChange() {
        // Both snapshots start at MAX_VALUE. The first CDMA update after construction therefore
        // differs and is submitted.
        if (!mNewLC31Data.same(mPreviousLC31Data)) {
            mPreviousLC31Data.copyData(mNewLC31Data);
            mNewLC31Data.setLC31(mLC31);

            mClient.submitMetric(mLC31);
        }
        else {
            Log.d("IQAgent", "CdmaTowerProcessor no data change");
        }
    }

    private class LC31Data {
        public int mSid;
        public int mNid;
        public int mBid;
        public int mLat;
        public int mLon;

        public LC31Data() {
            // Integer.MAX_VALUE marks a field that has not been filled.
            mSid = mNid = mBid = mLat = mLon = Integer.MAX_VALUE;
        }

        public void copyData(CdmaCellLocation cl) {
            mSid = cl.getSystemId();
            mNid = cl.getNetworkId();
            mBid = cl.getBaseStationId();
            mLat = cl.getBaseStationLatitude();
            mLon = cl.getBaseStationLongitude();
        }

        public void copyData(LC31Data d) {
            mSid = d.mSid;
            mNid = d.mNid;
            mBid = d.mBid;
            mLat = d.mLat;
            mLon = d.mLon;
        }

        public void clearData() {
            mSid = mNid = mBid = mLat = mLon = Integer.MAX_VALUE;
        }

        public void copyData(CellIdentityCdma cid) {
            mSid = cid.getSystemId();
            mNid = cid.getNetworkId();
            mBid = cid.getBasestationId();
            mLat = cid.getLatitude();
            mLon = cid.getLongitude();
        }

        public void setLC31(LC31 metric) {
            // Each id goes through LO11OnConversion.toShort with the metric id, a field label and
            // the client, because the metric fields are short.
            metric.wSid = LO11OnConversion.toShort(LC31.ID, "SID", mSid, mClient);
            metric.wNid = LO11OnConversion.toShort(LC31.ID, "NID", mNid, mClient);
            metric.wBid = LO11OnConversion.toShort(LC31.ID, "BID", mBid, mClient);
            // Latitude and longitude are passed on as the raw integers from the platform.
            metric.setLatitude3GPP(mLat);
            metric.setLongitude3GPP(mLon);
        }

        /**
         * A null argument counts as different, so it yields false.
         */
        public boolean same(LC31Data other) {
            return other != null &&
                    mSid == other.mSid && mNid == other.mNid &&
                    mBid == other.mBid && mLat == other.mLat && mLon == other.mLon;
        }

        @Override
        public String toString() {
            return String.format("SID:%d NID:%d BID:%d LON:%d LAT%d", mSid, mNid, mBid, mLon, mLat);
        }
    }
}
