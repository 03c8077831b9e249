/*
 * Keeps the registered LTE cell's ASU, timing advance and signal level and publishes them as an
 * RF67 metric. The updateMetric overloads fill mNewRF67Data from registered CellInfoLte entries
 * or, in LTE mode, from SignalStrength through reflection. currentMetric and submitOnChange both
 * write that data into the one reused RF67 and copy it into mPreviousRF67Data. submitOnChange
 * therefore sends only values that differ from whatever was last returned or submitted.
 * clearMetric resets the pending values to Integer.MAX_VALUE, the unknown marker.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.metrics.gs.GsConstants;
import com.ralvetor.mobile_performance.client.metrics.rf.RF67;
import com.ralvetor.mobile_performance.stdmetrics.TelephonyUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * LTE RF67 generator.
 * 
 * RF67 carries the LTE signal strength, timing advance and signal level.
 */
public class LTERFProcessor extends RadioProcessor {

    private RF67Data mNewRF67Data;
    private RF67Data mPreviousRF67Data;
    private RF67 mRF67;

    LTERFProcessor(Context context, IQClient client) {
        super(context, client);
        mNewRF67Data = new RF67Data();
        mPreviousRF67Data = new RF67Data();
        mRF67 = new RF67();
    }

    @Override
    public int metricId() {
        return RF67.ID;
    }

    @Override
    public void clearMetric() {
        Log.d("IQAgent", "LTERFProcessor clear metric");

        // The cleared values go into mRF67 at once, while mPreviousRF67Data is kept, so the next
        // submitOnChange still compares with the last sent data.
        mNewRF67Data.clearData();
        mNewRF67Data.setRF67(mRF67);
    }

    @Override
    public void updateMetric(SignalStrength signalStrength) {
        Log.d("IQAgent", "LTERFProcessor SignalStrength");
        mNewRF67Data.copyData(signalStrength);
    }

    @Override
    public void updateMetric(CellLocation cellLocation) {
        // no LTE info in CellLocation
    }

    @Override
    public void updateMetric(List<CellInfo> cellInfos) {
        // If several registered cells are LTE, the last one in the list supplies the values.
        // Registered cells of other types fail the cast and are skipped.
        for (CellInfo cellInfo: cellInfos) {
            if (cellInfo.isRegistered()) {
                Log.d("IQAgent", "LTERFProcessor info found");
                try {
                    CellSignalStrengthLte cellSignalStrength = ((CellInfoLte) cellInfo).getCellSignalStrength();
                    mNewRF67Data.copyData(cellSignalStrength);
                } catch (ClassCastException cce) {
                    // not an LTE cell
                }
            }
        }
    }

    @Override
    public Metric currentMetric() {
        mNewRF67Data.setRF67(mRF67);
        // Recording the returned values as previous means a following submitOnChange with no new
        // data sends nothing.
        mPreviousRF67Data.copyData(mNewRF67Data);

        return mRF67;
    }

    @Override
    public void submitOnChange() {
        // Example: a previous ASU of 40 and a new ASU of 42, with equal timing advance and level,
        // differ, so RF67 is rebuilt and submitted.
        if (!mNewRF67Data.same(mPreviousRF67Data)) {
            mPreviousRF67Data.copyData(mNewRF67Data);
            mNewRF67Data.setRF67(mRF67);

            mClient.submitMetric(mRF67);
        } else {
            Log.d("IQAgent", "LTERFProcessor no change");
        }
    }

    /**
     * Internal structure used to hold pre-converted RF67 values.
     */
    private class RF67Data {
        public int mServerAsu;
        public int mTimingAdvance;
        public int mSignalLevel;
        
        /**
         * Both snapshots start cleared and compare equal, so nothing is submitted before the first
         * real update.
         */
        public RF67Data() { clearData(); }
        
        public boolean same(RF67Data other) {
            return (other != null) &&
                mServerAsu == other.mServerAsu &&
                mTimingAdvance == other.mTimingAdvance &&
                mSignalLevel == other.mSignalLevel;
        }
        
        public void setRF67(RF67 metric) {
            metric.setRsrpFromAsu(mServerAsu);
            // Integer.MAX_VALUE, the unknown marker, narrows to -1 in both the short and the byte
            // cast.
            metric.wTimingAdv = (short) mTimingAdvance;
            metric.ucSignalLevel = (byte) mSignalLevel;
        }
        
        @Override
        public String toString() {
            return String.format(
                    "ServerAsu:%d TimingAdvance:%d SignalLevel:%d",
                    mServerAsu, mTimingAdvance, mSignalLevel);
        }

        public void clearData() {
            mServerAsu = Integer.MAX_VALUE;
            mTimingAdvance = Integer.MAX_VALUE;
            mSignalLevel = Integer.MAX_VALUE;
        }

        public void copyData(RF67Data other) {
            mServerAsu = other.mServerAsu;
            mTimingAdvance = other.mTimingAdvance;
            mSignalLevel = other.mSignalLevel;
        }

        public void copyData(SignalStrength signalStrength) {
            // This path updates only mServerAsu; timing advance and level keep whatever the
            // cell-info path or clearData last set.
            if (null == signalStrength) {
                Log.d("IQAgent", "LTERFReceiver null SignalStrength!");
            } else if (TelephonyUtil.radioMode(mContext) != GsConstants.IQ_RADIO_MODE_LTE) {
                Log.d("IQAgent", "LTERFReceiver TelephonyUtil says no LTE");
            } else {
                // getLteRsrp() is not public API, so call it through reflection.
                try {
                    // Null parameter types select the no-argument method. Any reflection failure
                    // is logged and leaves mServerAsu unchanged.
                    Method rp = signalStrength.getClass()
                            .getMethod("getLteRsrp", (Class[])null);
                    int rsrp = ((Integer) rp.invoke(signalStrength, (Object[]) null)).intValue();
                    // getLteRsrp gives dBm; the ASU the cell info path stores is dBm + 140.
                    mServerAsu = rsrp == Integer.MAX_VALUE ? rsrp : rsrp + 140;
                } catch (NoSuchMethodException nsme) {
                    Log.d("IQAgent", "LTERFReceiver " +
                            "no SignalStrength.getLteRsrp");
                } catch (IllegalAccessException iae) {
                    Log.d("IQAgent", "LTERFReceiver " +
                            "no access to SignalStrength.getLteRsrp");
                } catch (IllegalArgumentException iae) {
                    Log.d("IQAgent", "LTERFReceiver " +
                            "bad arg to SignalStrength.getLteRsrp");
                } catch (InvocationTargetException iae) {
                    Log.d("IQAgent", "LTERFReceiver " +
                            "bad target for SignalStrength.getLteRsrp");
                }
            }
        }

        public void copyData(CellSignalStrengthLte cellSignalStrength) {
            // A null strength leaves all three fields as they were.
            if (cellSignalStrength != null) {
                mServerAsu = cellSignalStrength.getAsuLevel();
                mTimingAdvance = cellSignalStrength.getTimingAdvance();
                mSignalLevel = cellSignalStrength.getLevel();
            }
        }
    }
}
