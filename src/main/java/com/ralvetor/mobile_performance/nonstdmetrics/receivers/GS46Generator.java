/*
 * Builds the GS46 metric from the access technology, the last service state and cell location
 * handed in, and the network operator, then passes it to the IQClient. The three check methods,
 * the no-service timer and the query callback registered in the constructor all end in submitGS46,
 * which rebuilds gs46 from scratch and submits it when forced or when it compares unequal to
 * lastGs46. lastServiceState, lastCellLocation and lastnetwork are only written by the check
 * methods and read on each rebuild. A missing access technology opens a 20 second window in which
 * it is reported as unknown, and a Handler timer triggers one more rebuild when the window ends.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.MetricQueryCallback;
import com.ralvetor.mobile_performance.client.metrics.gs.GS46;
import com.ralvetor.mobile_performance.client.metrics.gs.GsConstants;
import com.ralvetor.mobile_performance.stdmetrics.TelephonyUtil;

import java.nio.ByteBuffer;

public class GS46Generator {

    private TelephonyManager myTelephonyManager = null;
    private ServiceState lastServiceState = null;
    private CellLocation lastCellLocation = null;
    private byte lastnetwork;
    private Runnable mNoServiceTimer;
    private static final int NO_SERVICE_TIMEOUT = 20000;
    private static final int NO_SERVICE_TIMER_DELAY = 100;
    private Handler mHandler;
    private Context mContext;
    private IQClient iqClient;
    private GS46 gs46;
    private GS46 lastGs46;
    private long noServiceTimeout = 0;
    private boolean shouldDoNoServiceTimeout = false;
    /**
     * new Handler() binds to the calling thread's Looper, so this constructor must run on a thread
     * that has one or it throws.
     */
    public GS46Generator(TelephonyManager tm, Context c, IQClient aclient ){
        // Does work only if the latest rebuild left shouldDoNoServiceTimeout set, meaning the tech
        // was still none; a good tech in between clears the flag, so the posted run becomes a
        // no-op.
        mNoServiceTimer = new Runnable() {
            public void run() {
                Log.d("IQAgent","GS46Generator.mNoServiceTimer.run()");
                if( shouldDoNoServiceTimeout ) {
                    Log.d("IQAgent", "GS46Generator No Service Timeout Check");
                    submitGS46(false);
                }
                mHandler.removeCallbacks(mNoServiceTimer);
            };
        };

        gs46 = new GS46();
        lastGs46 = new GS46();
        mContext = c;
        iqClient = aclient;
        myTelephonyManager = tm;
        mHandler = new Handler();
        iqClient.registerQueriableMetric(GS46.ID, new MetricQueryCallback() {
            @Override
            public void onMetricQuery(int metricID, ByteBuffer extraData) {
                // The forced submit below sends the current metric even when it is unchanged.
                CellLocation.requestLocationUpdate();
                submitGS46(true);
            }
        });
    }

    /**
     * Synchronized because the query callback, the timer and the check methods all rebuild the
     * shared gs46 and lastGs46.
     */
    private synchronized void submitGS46(boolean force){
        Log.d("IQAgent","GS46Generator.submitGS46() has GSM Phone");
        updateCellLocationChangedMetrics();
        if( force || (!gs46.compareTo(lastGs46)) ){
            Log.d("IQAgent", "GS46Generator submitting GS46()");
            iqClient.submitMetric(gs46);
        }
        // Copied whether or not a submit happened, so the next comparison is against the last
        // built state rather than the last submitted one.
        lastGs46.dupe(gs46);
    }

    // A missing tech (-1) is reported as unknown (0) until the no-service timeout expires
    private void updateCellLocationChangedMetrics(){
        shouldDoNoServiceTimeout = false;
        gs46.clearData();
        byte tech = getTech();
        if( tech != GsConstants.IQ_ACCESS_TECH_NONE ) {
            // Clearing the deadline means the next loss of tech opens a fresh 20 second window.
            noServiceTimeout = 0;
            Log.d("IQAgent","GS46Generator good tech value");
        }
        else{
            if( noServiceTimeout == 0 ) {
                // Example: tech none at t=1000 ms sets the deadline to 21000 and posts the timer
                // for 20100 ms later; it runs at 21100, past the deadline, so that rebuild reports
                // none and differs from the unknown sent before.
                noServiceTimeout = System.currentTimeMillis() + NO_SERVICE_TIMEOUT;
                shouldDoNoServiceTimeout = true;
                // Posted only when a window opens; further none readings inside the window reuse
                // the same deadline and timer.
                mHandler.postDelayed(mNoServiceTimer, NO_SERVICE_TIMEOUT + NO_SERVICE_TIMER_DELAY);
                Log.d("IQAgent", "GS46Generator setting up No Service Timeout");
            }

            if( System.currentTimeMillis() < noServiceTimeout ) {
                tech = GsConstants.IQ_ACCESS_TECH_UNKNOWN;
                shouldDoNoServiceTimeout = true;
                Log.d("IQAgent", "GS46Generator TECH_NONE while still in No Service Timeout - reporting as TECH_UNKNOWN");
            }
            else
                Log.d("IQAgent", "GS46Generator TECH_NONE after timeout expired");
        }
        populateGS46( tech );
    }

    private byte getTech(){
        byte tech;
        // Airplane mode reports unknown, not none, so it never opens the no-service window.
        if (Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
            tech = GsConstants.IQ_ACCESS_TECH_UNKNOWN;
        }
        else{
            tech = TelephonyUtil.accessTech(mContext);
        }
        return tech;
    }

    private void populateGS46( byte tech ){
        gs46.ucAccessTech = tech;
        gs46.ucFreqBand = GsConstants.IQ_BAND_INFO_NOT_AVAILABLE;

        // Location, operator and roaming fields are filled only while in service on GERAN or
        // UTRAN; otherwise only tech and band are set after clearData.
        if (lastServiceState != null && lastServiceState.getState() == ServiceState.STATE_IN_SERVICE  &&
            (tech == GsConstants.IQ_ACCESS_TECH_GERAN || tech == GsConstants.IQ_ACCESS_TECH_UTRAN)) {
            if (lastCellLocation != null)
                setCellLocationAreaCode();

            String netop = myTelephonyManager.getNetworkOperator();

            // For example, "310260" gives MCC 310 and MNC 260. Strings shorter than 5 characters,
            // or not numbers, leave both unset.
            if (netop.length() > 4) {
                try {
                    short mcc = Short.parseShort(netop.substring(0, 3));
                    // The MNC takes every digit after the first three, so both 2 and 3 digit MNCs
                    // are kept.
                    short mnc = Short.parseShort(netop.substring(3, netop.length()));
                    gs46.setMCC(mcc);
                    gs46.setMNC(mnc);
                }
                catch( NumberFormatException e){
                    Log.d("IQAgent","GS46 network operator is not numeric:" + netop);
                }
            }

            // lastnetwork is the value passed to checkServiceState.
            if (lastnetwork == GsConstants.IQ_NETWORK_SVC_STATE_ROAM)
                gs46.setRoaming((byte)1);

        }
    }

    private void setCellLocationAreaCode() {
        try {
            // A non-GSM location fails this cast, and the catch leaves LAC and cell id unset.
            GsmCellLocation gsm = (GsmCellLocation)lastCellLocation;

            int lac = gsm.getLac();

            // Both -1 and 0 are treated as no value; others are narrowed to short.
            if( lac != -1 && lac != 0)
                gs46.setLAC((short)gsm.getLac());

            int cid = gsm.getCid();

            if( cid != -1 && cid != 0)
                gs46.setCellId((short)gsm.getCid());

        }
        catch( ClassCastException e){
            Log.d("IQAgent","GS46 cast GsmCellLoc cast failed");
        }
    }

    /**
     * Each check method stores its input, if any, and requests a non-forced submit.
     */
    public void checkCellLocation(CellLocation loc){
        Log.d("IQAgent","GS46Generator.checkCellLocation()");
        lastCellLocation = loc;
        submitGS46(false);
    }

    public void checkServiceState(ServiceState sState, byte network){
        Log.d("IQAgent","GS46Generator.checkServiceState()");
        lastServiceState = sState;
        lastnetwork = network;

        submitGS46(false);
    }

    public void checkInCase() {
        Log.d("IQAgent","GS46Generator.checkInCase()");
        submitGS46(false);
    }


}
