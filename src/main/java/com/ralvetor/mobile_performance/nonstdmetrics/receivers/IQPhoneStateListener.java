/*
 * Turns telephony callbacks into GS47 service-state metrics and passes cell, service and signal
 * events on to a GS46Generator. The inner listener stores the latest ServiceState and, after each
 * callback, recomputes a radio-state byte and a network-state byte. A GS47 is submitted only when
 * either byte differs from the last submitted pair. beginListening resets that pair to
 * INVALID_STATE so the first pair computed afterwards is sent. Nothing is computed until at least
 * one onServiceStateChanged has arrived.
 */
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
import com.ralvetor.mobile_performance.client.metrics.gs.GS46;
import com.ralvetor.mobile_performance.client.metrics.gs.GS47;
import com.ralvetor.mobile_performance.client.metrics.gs.GsConstants;
import com.ralvetor.mobile_performance.stdmetrics.TelephonyUtil;

public class IQPhoneStateListener extends ReceiverMetricSource {
	private GS46Generator gs46Gen;
	private PhoneStateListener mListener;
	private TelephonyManager myTelephonyManager;
	private GS47 gs47;
	private Context mContext;

	/**
	 * IQPhoneStateListener constructor
	 */
	public IQPhoneStateListener(Context c, IQClient aclient) {
		super(aclient);
		mContext = c;
		mListener = new InnerPhoneStateListener();
		myTelephonyManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		gs47 = new GS47();
		// The generator later receives lastNetworkServiceState from this class, so its decisions
		// depend on the GS47 bookkeeping kept here.
		gs46Gen = new GS46Generator(myTelephonyManager, mContext, mClient);
		resetState();
	}

	public byte currentServiceState() 
	{
		return TelephonyUtil.radioServiceState(mContext);
	}

	/**
	 * Map the last reported ServiceState to the GS47 network service state
	 */
	public byte currentNetworkServiceState() {
		// Starting at NONE makes out-of-service, powered-off and every other unmatched state
		// report NONE, and roaming only overrides HOME. lastServiceState is read without a null
		// check, so callers must already hold a ServiceState, as updateServiceStateMetrics
		// ensures.
		byte networkServiceState = GsConstants.IQ_NETWORK_SVC_STATE_NONE;
		switch (lastServiceState.getState()) {
		case ServiceState.STATE_IN_SERVICE:
			networkServiceState = GsConstants.IQ_NETWORK_SVC_STATE_HOME;
			if (lastServiceState.getRoaming()) {
				networkServiceState = GsConstants.IQ_NETWORK_SVC_STATE_ROAM;
			}
			break;
		case ServiceState.STATE_EMERGENCY_ONLY:
			networkServiceState = GsConstants.IQ_NETWORK_SVC_STATE_EMERGENCY;
			break;
		}
		return networkServiceState;
	}

	// The last known GS47 fields
	private byte lastRadioServiceState;
	private byte lastNetworkServiceState;
	private ServiceState lastServiceState = null;

	/**
	 * Submit a new GS47 only when the radio or network service state
	 * differs from the last reported one
	 */
	public void updateServiceStateMetrics() {
		// Until the first ServiceState arrives there is nothing to map, so cell-location and
		// signal callbacks that come earlier submit nothing.
		if (lastServiceState != null) 
		{
            byte radioServiceState;
            // Only out-of-service and power-off are mapped here; every other state takes its radio
            // byte from TelephonyUtil.radioServiceState, which is read fresh on each call.
            switch (lastServiceState.getState()) {
            case ServiceState.STATE_OUT_OF_SERVICE:
                radioServiceState = GsConstants.IQ_RADIO_SVC_STATE_NO_SERVICE;
                break;
            case ServiceState.STATE_POWER_OFF:
                radioServiceState = GsConstants.IQ_RADIO_SVC_STATE_OFF;
                break;
            default:
                radioServiceState = currentServiceState();
                break;
            }
            byte networkServiceState = currentNetworkServiceState();
            // Example: after submitting (radio A, HOME), a switch to roaming yields (A, ROAM) and
            // submits. A later signal callback that yields (A, ROAM) again submits nothing.
            if ((lastRadioServiceState != radioServiceState)
                    || (lastNetworkServiceState != networkServiceState)) {
                submitGS47(radioServiceState, networkServiceState);
            }
        }
	}

	private void resetState() {
		// Invalid state, so the next GS47 is always submitted
		lastRadioServiceState = INVALID_STATE;
		lastNetworkServiceState = INVALID_STATE;
	}

	private void submitGS47(byte newServiceState, byte newNetworkServiceState) {
		gs47.ucRadioSvcState = newServiceState;
		gs47.ucNetworkSvcState = newNetworkServiceState;
		mClient.submitMetric(gs47);
		// The cache is updated after submitMetric, and the single gs47 instance is reused, so each
		// submission overwrites the previous one's fields.
		lastRadioServiceState = newServiceState;
		lastNetworkServiceState = newNetworkServiceState;
	}

	/**
	 * Our custom PhoneState Listener, that generates both GS46 and the
	 * service state related GS47
	 */
	private class InnerPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCellLocationChanged(CellLocation location) {
			Log.d("IQAgent-PAPI", "onCellLocationChanged:" + location.toString());
			gs46Gen.checkCellLocation(location);
			updateServiceStateMetrics();
		}

		@Override
		public void onServiceStateChanged(ServiceState sState) {
			Log.d("IQAgent-PAPI", "onServiceStateChanged:" + sState.toString());
			// The state is stored before updating so that the mapping sees it. The update runs
			// before checkServiceState so the generator receives the network state computed from
			// this ServiceState.
			lastServiceState = sState;
			updateServiceStateMetrics();
			gs46Gen.checkServiceState(sState, lastNetworkServiceState);
		}

		@Override
		public void onSignalStrengthsChanged (SignalStrength sigStr) {
			Log.d("IQAgent-PAPI", "on SignalStrengthsChanged " + sigStr.toString());
			gs46Gen.checkInCase();
			updateServiceStateMetrics();
		}
	}

	// The metrics we generate
	private static final int[] METRIC_IDS = new int[] {GS46.ID, GS47.ID};

	private static int listenerFlags = PhoneStateListener.LISTEN_CELL_LOCATION
			| PhoneStateListener.LISTEN_SERVICE_STATE
			| PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;

	/**
	 * resetState puts this sentinel in both cache fields, so the first comparison submits unless a
	 * computed byte happens to equal 99.
	 */
	private static final byte INVALID_STATE = 99;

	/**
	 * Begin listening to GSM-registration-status changes.
	 */
	@Override
	public void beginListening() {
		// Resetting first means listening again after endListening reports the current state even
		// if it matches what was sent before.
		resetState();
		myTelephonyManager.listen(mListener, listenerFlags);
		Log.d("IQAgent-PAPI", "PhoneStateListener listening");
	}

	/**
	 * Stop listening to GSM-registration-status changes.
	 */
	@Override
	public void endListening() {
		myTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
		Log.d("IQAgent-PAPI", "PhoneStateListener not listening");
	}

	@Override
	protected int[] getMetricList() {
		return METRIC_IDS;
	}
}
