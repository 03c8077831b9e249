package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.ReceiverMetricSource;
import com.ralvetor.mobile_performance.client.metrics.gs.GsConstants;
import com.ralvetor.mobile_performance.client.metrics.ui.UI08;
import com.ralvetor.mobile_performance.stdmetrics.TelephonyUtil;

/**
 * <p>
 * Handler to ensure that the radio quality metric is submitted as the radio's
 * state changes.
 * </p>
 * <p>
 * {@link UI08}
 * </p>
 *
 */
public class UI08Generator extends ReceiverMetricSource {
    private static final String LOG_TAG = "IQAgent";
    private static final int[] METRIC_IDS = new int[]{UI08.ID};
    private UI08 ui08 = new UI08();
    private TelephonyManager myTelephonyManager;
    /**
     * Bar counts from the check methods are 0 to 4, never the reset value -1. So the first
     * strength reading after a reset always submits.
     */
    private byte lastBarCount;
    private byte lastTech;
    private Context mContext;

    /**
     * Will automatically look at the current radio system and
     * determine how to report it.
     */
    public UI08Generator(Context c, IQClient aclient) {
        super(aclient);
        mContext = c;
        myTelephonyManager = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        mListener = new InnerPhoneStateListener();
        resetState();
    }

    public byte currentServiceState() {
        return TelephonyUtil.radioServiceState(mContext);

    }

    /**
     * Maps a GSM ASU value to a bar count and submits it.
     *
     * @param asu
     */

    public void checkStrengthAsu(byte asu) {
        byte barCount = 0;
        // 99 is the value Android uses for an unknown GSM signal. It and asu 0 to 2 give 0 bars.
        // For example, asu 10 gives 3 bars.
        if (asu <= 2 || asu == 99) {
            ;

        } else if (asu >= 12) {
            barCount = 4;

        } else if (asu >= 8) {
            barCount = 3;

        } else if (asu >= 5) {
            barCount = 2;

        } else {
            barCount = 1;
        }

        doMetric(barCount);

    }

    /**
     * Maps a dBm strength and an Ec/Io value to the lower of their bar counts
     * and submits it.
     *
     * @param strength
     * @param ecio
     */
    public void checkStrengthEcio(int strength, int ecio) {
        byte barCount = 0;
        // The dBm and Ec/Io values are graded separately and the lower grade wins. For example,
        // -80 dBm gives 3 and Ec/Io -120 gives 2, so 2 bars are submitted. Values below both
        // lowest steps give 0.
        if (strength >= -75) {
            barCount = 4;

        } else if (strength >= -85) {
            barCount = 3;

        } else if (strength >= -95) {
            barCount = 2;

        } else if (strength >= -100) {
            barCount = 1;
        }

        byte levelEcio = 0;
        if (ecio >= -90) {
            levelEcio = 4;

        } else if (ecio >= -110) {
            levelEcio = 3;

        } else if (ecio >= -130) {
            levelEcio = 2;

        } else if (ecio >= -150) {
            levelEcio = 1;
        }

        if (levelEcio < barCount) {
            barCount = levelEcio;
        }
        doMetric(barCount);
    }

    /**
     * Maps a strength and an SNR value to the lower of their bar counts
     * and submits it.
     *
     * @param strength
     * @param snr
     */
    public void checkStrengthSnr(byte strength, byte snr) {
        // Same lower-of-two rule. For example, strength -70 gives 3 and SNR 4 gives 2, so the
        // result is 2.
        byte barCount = 0;
        if (strength >= -65) {
            barCount = 4;

        } else if (strength >= -75) {
            barCount = 3;

        } else if (strength >= -90) {
            barCount = 2;

        } else if (strength >= -105) {
            barCount = 1;
        }

        byte levelEvdoSnr = 0;
        if (snr >= 7) {
            levelEvdoSnr = 4;

        } else if (snr >= 5) {
            levelEvdoSnr = 3;

        } else if (snr >= 3) {
            levelEvdoSnr = 2;

        } else if (snr >= 1) {
            levelEvdoSnr = 1;

        }

        if (levelEvdoSnr < barCount) {
            barCount = levelEvdoSnr;
        }
        doMetric(barCount);
    }

    /**
     * Maps a strength value to a bar count and submits it.
     *
     * @param strength
     */
    public void checkStrength(byte strength) {
        // A strength below -105 gives 0 bars.
        byte barCount = 0;
        if (strength >= -65) {
            barCount = 4;

        } else if (strength >= -75) {
            barCount = 3;

        } else if (strength >= -90) {
            barCount = 2;

        } else if (strength >= -105) {
            barCount = 1;
        }
        doMetric(barCount);

    }

    /**
     * Submits only when the technology or the bar count differs from the last submission. Both are
     * then remembered together. The same UI08 instance is reused for every submission. The reset
     * value -1 (no strength reading yet) is never submitted.
     */
    public void doMetric(byte barCount) {
        byte tech = TelephonyUtil.uiNetworkType(myTelephonyManager);
        if (barCount != (byte) 0xFF && (tech != lastTech || barCount != lastBarCount)) {
            ui08.ucSignal = barCount;
            lastBarCount = barCount;
            ui08.ucTechnology = tech;
            lastTech = tech;
            mClient.submitMetric(ui08);
        }

    }

    public byte getLastBarCount() {
        return lastBarCount;
    }

    private PhoneStateListener mListener;
    private static final int listenerFlags = PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
            | PhoneStateListener.LISTEN_SERVICE_STATE
            | PhoneStateListener.LISTEN_CELL_LOCATION;

    private class InnerPhoneStateListener extends PhoneStateListener {
        public void onCellLocationChanged(CellLocation location) {
            Log.d(LOG_TAG, "UI08Generator.onCellLocationChanged:" + location.toString());
            // Location and service events keep the last bar count, so they submit only when the
            // reported technology has changed, and only after a first strength reading.
            doMetric(getLastBarCount());
        }

        public void onServiceStateChanged(ServiceState sState) {
            Log.d(LOG_TAG, "UI08Generator.onServiceStateChanged:" + sState.toString());
            doMetric(getLastBarCount());
        }

        public void onSignalStrengthsChanged(SignalStrength sigStr) {
            Log.d(LOG_TAG, "UI08Generator.onSignalStrengthsChanged:" + sigStr.toString());
            if (TelephonyUtil.isRadioCDMA(mContext)) {
                Log.d(LOG_TAG, "Signal Strength changed " + sigStr.getCdmaDbm());
                // The service state is read again for each check. The 2G state uses the CDMA Ec/Io
                // and the 3G state the EVDO Ec/Io, both with the CDMA dBm. Other states submit
                // nothing on the CDMA path.
                if (currentServiceState() == GsConstants.IQ_RADIO_SVC_STATE_2G) {
                    Log.d(LOG_TAG, "cdmEcio "+ sigStr.getCdmaEcio());
                    checkStrengthEcio(sigStr.getCdmaDbm(), sigStr.getCdmaEcio());

                }
                if (currentServiceState() == GsConstants.IQ_RADIO_SVC_STATE_3G) {
                    Log.d(LOG_TAG, "EvdoEcio "+ sigStr.getEvdoEcio());
                    checkStrengthEcio(sigStr.getCdmaDbm(), sigStr.getEvdoEcio());

                }
            }
            if (TelephonyUtil.isRadioGSM(mContext)) {

                Log.d(LOG_TAG, "Signal Strength changed " + sigStr.getGsmSignalStrength());
                // The GSM value is 0 to 31 or 99, so the byte cast keeps it intact.
                checkStrengthAsu((byte) sigStr.getGsmSignalStrength());
            }

        }
    }

    /**
     * Called at construction and on every beginListening. This makes the first reading after a
     * restart submit even if it matches the value sent before stopping.
     */
    private void resetState() {
        lastBarCount = (byte) 0xFF;
        lastTech = (byte) 0xFF;

    }

    @Override
    public void beginListening() {
        resetState();
        myTelephonyManager.listen(mListener, listenerFlags);
        Log.d(LOG_TAG, "UI08Generator listening");
    }

    @Override
    public void endListening() {
        myTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
        Log.d(LOG_TAG, "UI08Generator not listening");
    }

    @Override
    protected int[] getMetricList() {
        return METRIC_IDS;
    }
}
