/*
 * Lets a short-lived listener get REST results through a receiver object that outlives it, by
 * swapping the listener in and out with setReceiver.
 */
package com.garvatec.core.rest;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Parcelable callback handed to EMRestService as the "RECEIVER" extra. Results are forwarded to
 * the current Receiver, or dropped when there is none.
 */
public class EMResultReceiver extends ResultReceiver {

	public interface Receiver {
		void onReceiveResult(int resultCode, Bundle resultData);
	}

	/**
	 * Null until set; setReceiver(null) detaches the listener, so later results are dropped
	 * instead of reaching it.
	 */
	private Receiver receiver = null;

	public EMResultReceiver(Handler handler) {
		super(handler);
	}

	public EMResultReceiver(Handler handler, Receiver aReceiver) {
		super(handler);
		receiver = aReceiver;
	}

	public void setReceiver(Receiver aReceiver) {
		receiver = aReceiver;
	}

	/**
	 * Runs on the handler passed to the constructor, so the listener is called on that handler's
	 * thread.
	 */
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (receiver != null) {
			receiver.onReceiveResult(resultCode, resultData);
		}
	}
}
