/*
 * Listens for cellular radio events and passes each one to a set of RadioProcessor objects, and
 * each processor takes the new data and then calls submitOnChange. A signal strength update runs a
 * chain: it calls cellLocationChanged, which calls cellInfoChanged, so the location and cell info
 * are read again from the TelephonyManager each time. Losing service, or stopping, clears the
 * metric in every processor and submits.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.ReceiverMetricSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * Receiver to handle updates on metrics that are related to the radio
 * (cellular)
 * </p>
 * <p>
 * RadioProcessors are used to actually do the work.
 * </p>
 * <p>
 * {@link RadioProcessor}
 * </p>
 *
 */
public class RadioWatcher extends ReceiverMetricSource {
    private TelephonyManager mTelephonyManager;
    private Context mContext;
    /**
     * Holds the processors for tower and RF data. Each callback loops over all of them, so each
     * processor takes every kind of update.
     */
    private Set<RadioProcessor> mRadioProcessors;

    public RadioWatcher(Context aContext, IQClient aclient) {
        super(aclient);
        mRadioProcessors = new HashSet<RadioProcessor>();
        mContext = aContext;
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mRadioProcessors.add(new LTETowerProcessor(mContext, mClient));
        mRadioProcessors.add(new GsmTowerProcessor(mContext, mClient));
        mRadioProcessors.add(new CdmaTowerProcessor(mContext, mClient));
        mRadioProcessors.add(new LTERFProcessor(mContext, mClient));
        mRadioProcessors.add(new GsmRFProcessor(mContext, mClient));
        mRadioProcessors.add(new CdmaRFProcessor(mContext, mClient));
        mRadioProcessors.add(new EvdoRFProcessor(mContext, mClient));
    }

    @Override
    protected void beginListening() {

        // Subscribes to four event types at once. A single listener object receives them all, so
        // endListening can cancel them with one call.
        mTelephonyManager.listen(myListener, PhoneStateListener.LISTEN_CELL_INFO | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                | PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SERVICE_STATE);
        Log.d("IQAgent", "RadioWatcher listener registered");
    }

    @Override
    protected void endListening() {
        // Unsubscribing comes first, so a late callback cannot refill a metric after the clear
        // below.
        mTelephonyManager.listen(myListener, PhoneStateListener.LISTEN_NONE);
        for (RadioProcessor rp : mRadioProcessors) {
            rp.clearMetric();
            rp.submitOnChange();

        }
        Log.d("IQAgent", "RadioWatcher listener unregistered");

    }

    /**
     * Field initializer, so the listener exists before the constructor body runs and before
     * beginListening can pass it to listen.
     */
    private PhoneStateListener myListener = new PhoneStateListener() {
        public void onCellInfoChanged(List<CellInfo> c) {
            Log.d("IQAgent", "RadioWatcher onCellInfoChanged");
            cellInfoChanged(c);
        }

        public void onCellLocationChanged(android.telephony.CellLocation c) {
            Log.d("IQAgent", "RadioWatcher onCellLocationChanged");
            cellLocationChanged(c);
        }

        public void onSignalStrengthsChanged(SignalStrength s) {
            Log.d("IQAgent", "RadioWatcher onSignalStrengthsChanged called");
            newStrengths(s);
        }

        public void onServiceStateChanged(ServiceState s) {
            Log.d("IQAgent", "RadioWatcher onServiceStateChanged called");
            // Any state other than in-service clears the processors. That includes out of service,
            // emergency only and power off.
            if (s.getState() != ServiceState.STATE_IN_SERVICE) {
                Log.d("IQAgent", "RadioWatcher reset RF metrics/no service");
                for (RadioProcessor rp : mRadioProcessors) {
                    rp.clearMetric();
                    rp.submitOnChange();

                }

            }

        }

    };

    /**
     * Collects metric ids through a set, so processors that share an id add it once. For example,
     * seven processors reporting four ids give an array of length four, in set order.
     */
    protected int[] getMetricList() {
        Set<Integer> idSet = new HashSet<Integer>();
        for (RadioProcessor rp : mRadioProcessors) {
            idSet.add(rp.metricId());

        }
        int[] idArray = new int[idSet.size()];
        int i = 0;
        for (Integer val : idSet) {
            idArray[i++] = val;

        }
        return idArray;

    }

    /**
     * Strength data is applied to every processor before the location refresh below.
     */
    public void newStrengths(SignalStrength s) {
        Log.d("IQAgent", "RadioWatcher Receiver SignalStrength changed");
        for (RadioProcessor rp : mRadioProcessors) {
            rp.updateMetric(s);
            rp.submitOnChange();

        }
        // Null reads the current location and cell info from the TelephonyManager, once per
        // strength update.
        this.cellLocationChanged(null);

    }

    /**
     * A null argument means read the current value. If the TelephonyManager also returns null, the
     * processors are skipped, but cell info is still refreshed.
     */
    public void cellLocationChanged(CellLocation c) {
        if (c == null) {
            c = mTelephonyManager.getCellLocation();

        }
        if (c != null) {
            Log.d("IQAgent", "RadioWatcher cellLocationChanged with CellLocation Data");
            for (RadioProcessor rp : mRadioProcessors) {
                rp.updateMetric(c);
                rp.submitOnChange();

            }

        }

        // Runs on every location update, including direct listener callbacks, so cell info is
        // pulled each time.
        this.cellInfoChanged(null);

    }

    public void cellInfoChanged(List<CellInfo> c) {
        // getAllCellInfo exists only from API level 17. On older devices cell info updates are
        // ignored entirely.
        if (Build.VERSION.SDK_INT >= 17) {
            if (c == null) {
                c = mTelephonyManager.getAllCellInfo();

            }
            // A null or empty list does not reach the processors, so their previous cell info is
            // kept.
            if (c != null && c.size() > 0) {
                Log.d("IQAgent", "RadioWatcher cellInfoChanged with CellInfo data");
                for (RadioProcessor rp : mRadioProcessors) {
                    rp.updateMetric(c);
                    rp.submitOnChange();

                }

            }

        }

    }

}
