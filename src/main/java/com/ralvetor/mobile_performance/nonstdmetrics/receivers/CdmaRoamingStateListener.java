package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.MetricQueryCallback;
import com.ralvetor.mobile_performance.client.ReceiverMetricSource;
import com.ralvetor.mobile_performance.client.metrics.cdma.DO3M;
import com.ralvetor.mobile_performance.client.metrics.gs.GsConstants;
import com.ralvetor.mobile_performance.client.metrics.rf.RF1A;
import com.ralvetor.mobile_performance.stdmetrics.TelephonyUtil;

import java.nio.ByteBuffer;

/**
 * On CDMA in-service updates, submits RF1A or DO3M when the roaming status or the radio state type
 * changes. RF1A is also submitted whenever it is queried.
 */
public class CdmaRoamingStateListener extends ReceiverMetricSource {
    private static final int listenerFlags = PhoneStateListener.LISTEN_SERVICE_STATE;
    private static final int [] METRIC_IDS = new int [] {
        DO3M.ID,
        RF1A.ID,
    };

    private DO3M do3m;
    private RF1A rf1a;
    private Context mContext;
    private PhoneStateListener mListener;
	private TelephonyManager myTelephonyManager;

    // assume -1 is an unset, and cannot occur otherwise
    private byte lastRoam;
    /**
     * -1 before the first qualifying update, 0 after an RF1A, 1 after a DO3M.
     */
    private byte lastWas3g;


    public CdmaRoamingStateListener(Context c, IQClient aclient) {
        super (aclient);
        do3m = new DO3M();
        rf1a = new RF1A();

        mContext = c;
        mListener = new InnerPhoneStateListener();
        myTelephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);

        // clear tracking flags
        resetState();

        // Register the query callback
        mClient.registerQueriableMetric(RF1A.ID, new MetricQueryCallback() {
            @Override
            public void onMetricQuery(int metricID, ByteBuffer extraData) {
                // A query submits the stored roaming status even if it has not changed. Before any
                // qualifying update, that status is -1.
                submitRF1A();
            }
        });
    }

    private void resetState() {
        lastRoam = -1;
        lastWas3g = -1;
    }

    private void submitRF1A() {
        // Copy over the information to submit
        rf1a.ucRoamingStatus = lastRoam;

        mClient.submitMetric(rf1a);
    }

    private void submitDO3M() {
        // update the metric with the information
        do3m.ucRoamingStatus = lastRoam;

        mClient.submitMetric(do3m);
    }

    @Override
    public void beginListening() {
        // wipe the stored state so that it will always trigger on update
        resetState();
        myTelephonyManager.listen(mListener, listenerFlags);
        Log.d("IQAgent","CdmaRoamingStateListener listening");
    }

    @Override
    public void endListening() {
        // This stops callbacks but keeps lastRoam and lastWas3g. beginListening clears them again.
        myTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
        Log.d("IQAgent", "CdmaRoamingStateListener not listening");
    }

    @Override
    protected int [] getMetricList() {
        return METRIC_IDS;
    }



    private class InnerPhoneStateListener extends PhoneStateListener {
        @Override
        public void onServiceStateChanged(ServiceState sState) {
            Log.d("IQAgent", "CdmaRoamingStateListener.onServiceStateChanged:"+ sState.toString());
            // Service state updates are ignored entirely unless the radio is CDMA.
            if(TelephonyUtil.isRadioCDMA(mContext)) {
                // 1 - STATE_OUT_OF_SERVICE
                // 2 - STATE_EMERGENCY_ONLY
                // 3 - STATE_POWER_OFF
                if (sState.getState() == ServiceState.STATE_IN_SERVICE) {
                    // The roaming flag is only meaningful while the state is in service.

                    // store the roaming status directly as a byte
                    byte newRoam = sState.getRoaming() ? (byte) 1 : (byte) 0;

                    // Any radioServiceState other than 2G or 3G submits nothing and leaves the
                    // tracked state unchanged.
                    if(TelephonyUtil.radioServiceState(mContext) == GsConstants.IQ_RADIO_SVC_STATE_2G) {
                        // block more than one in a row of same type
                        if((lastWas3g != 0) || (newRoam != lastRoam)) {
                            lastRoam = newRoam;
                            lastWas3g = 0;

                            submitRF1A();
                        }
                    }
                    else if(TelephonyUtil.radioServiceState(mContext) == GsConstants.IQ_RADIO_SVC_STATE_3G) {
                        // block more than one in a row of same type
                        if((lastWas3g != 1) || (newRoam != lastRoam)) {
                            lastRoam = newRoam;
                            lastWas3g = 1;

                            submitDO3M();
                        }
                    }
                }
            }
        }
    };
}
