/*
 * Submits an NT31 each time the telephony stack reports a data-activity change, storing the
 * reported direction in its activity-type byte. One NT31 instance is reused for every callback, so
 * each submission overwrites the previous values. beginListening subscribes with
 * LISTEN_DATA_ACTIVITY, and endListening passes LISTEN_NONE to the same listener to stop the
 * callbacks.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.ReceiverMetricSource;
import com.ralvetor.mobile_performance.client.metrics.net.NT31;

/**
 * 
 * Generates NT31 from data activity callbacks,
 * see {@link PhoneStateListener#onDataActivity(int)}
 *
 */
public class NT31Generator extends ReceiverMetricSource {

	private TelephonyManager myTelephonyManager;
	private NT31 mNT31;
	private PhoneStateListener mListener;

	private static final int[] METRIC_IDS
			= new int[]{NT31.ID};

	private static final String LOG_TAG = "IQAgent";

	/**
	 * Constructor
	 */
	public NT31Generator(Context c, IQClient aclient) {
		super(aclient);
		myTelephonyManager = (TelephonyManager)c.getSystemService(Context.TELEPHONY_SERVICE);
		mNT31 = new NT31();
		mListener = new PhoneStateListener() {
			@Override
			public void onDataActivity(int direction) {
				// The direction constant is narrowed to a byte as is. Repeats are not filtered, so
				// every callback submits.
				mNT31.ucConnActivityType = (byte)direction;
				mClient.submitMetric(mNT31);
			}
		};
	}
	/**
	 * Begin listening to data-activity-direction changes.
	 */
	@Override
	public void beginListening() {
		myTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_DATA_ACTIVITY);
		Log.d(LOG_TAG, "NT31Generator listening");
	}

	/**
	 * Stop listening to data-activity-direction changes.
	 */
	@Override
	public void endListening() {
		myTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
		Log.d(LOG_TAG, "NT31Generator not listening");
	}

	@Override
	protected int[] getMetricList() {
		return METRIC_IDS;
	}
}
