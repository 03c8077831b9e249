/*
 * Reports significant-motion detection as LC34 packets using the one-shot trigger sensor. submit
 * arms the sensor and reports STARTING, or IN_PROGRESS when it is already armed, or else
 * UNAVAILABLE. The listener later calls submitMotion, which reports MOTION_DETECTED and clears the
 * armed flag. mInProgress and the shared lc34 object are only changed while holding
 * mInProgressSync, so the listener and callers of submit and stopListening cannot interleave.
 */
package com.ralvetor.mobile_performance.stdmetrics.oneshots;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEvent;
import android.hardware.TriggerEventListener;
import android.os.Build;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;
import com.ralvetor.mobile_performance.client.metrics.location.LC34;

public class GenLC34 extends QueryOnlyMetric
{
	// Sensor type of the significant motion sensor.
	private final static int	SIGNIFICANT_MOTION		= 17;

	private LC34				lc34					= new LC34();
	private boolean				mInProgress				= false;
	private Object				mInProgressSync			= new Object();

	private SensorManager		mSensorManager;
	private Sensor				mSigMotion;
	/**
	 * Held as Object and cast at each use, so the field's type does not name TriggerEventListener;
	 * it stays null when the API level is 17 or lower or no sensor exists.
	 */
	private Object				mTriggerEventListener	= null;

	public GenLC34(Context c, IQClient cl)
	{
		super(cl);

		mSensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
		mSigMotion = mSensorManager.getDefaultSensor(SIGNIFICANT_MOTION);

		if (Build.VERSION.SDK_INT > 17) {
			// Because the TriggerEventListener is only supported by the API
			// in versions after API Level 17, the creation of the object is
			// also protected by this API version check.
			if (mSigMotion != null) {
				mTriggerEventListener = new TriggerEventListener() {
		            @Override
		            public void onTrigger(TriggerEvent event) {
		            	// Only a first value of 1 counts as motion; any other value submits
		            	// nothing.
		            	if (event.values[0] == 1) {
		            		submitMotion();
		            	}
		            }
		        };
			}
		}
	}

	public int metricID()
	{
		return LC34.ID;
	}

	@Override
	public void onProfileChanged()
	{

	}

	@Override
	public void startListening()
	{

	}

	@Override
	public void stopListening()
	{
		synchronized (mInProgressSync) {
			// Cancels only an armed request; mInProgress is set only after a successful
			// requestTriggerSensor, so this cast is never reached with a null listener.
			if (mInProgress) {
				mSensorManager.cancelTriggerSensor((TriggerEventListener) mTriggerEventListener, mSigMotion);
				mInProgress = false;
			}
		}
	}

	public void submitMotion()
	{
		synchronized (mInProgressSync) {
			lc34.ucResult = LC34.MOTION_DETECTED;				// Got motion
			mClient.submitMetric(lc34);
			mInProgress = false;
		}
	}

	public void submit()
	{
		synchronized (mInProgressSync) {
			lc34.ucResult = LC34.UNAVAILABLE;

			if (mInProgress) {
				lc34.ucResult = LC34.IN_PROGRESS;	// Already in progress
			} else if (Build.VERSION.SDK_INT > 17) {
				if ((mSigMotion != null) && mSensorManager.requestTriggerSensor((TriggerEventListener) mTriggerEventListener, mSigMotion)) {
					mInProgress = true;
					lc34.ucResult = LC34.STARTING;		// Started
				}
			}
			mClient.submitMetric(lc34);
		}
	}
}
