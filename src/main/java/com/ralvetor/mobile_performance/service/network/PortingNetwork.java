/*
 * Exposes a list of candidate networks to native code: a caller walks them with selectFirstNetwork
 * then selectNextNetwork, reads properties of the selected one, and opens or closes it. Subclasses
 * supply the list through getAvailableNetworks, and the property, open and close calls all act on
 * the shared currentNetwork field, so a selection must come first. Results, failures and
 * availability changes go back through nativeCallback as an event code with two int params. A
 * partial wake lock is held from openNetwork until closeNetwork.
 */
package com.ralvetor.mobile_performance.service.network;

import android.content.Context;
import android.os.PowerManager;

import com.ralvetor.mobile_performance.client.Log;

import java.util.Iterator;

public abstract class PortingNetwork {

	public static final String LOG_TAG = "IQAgentNetwork";

	protected PortingNetwork(Context _context) {

		context = _context;

		// The partial wake lock keeps the CPU running, not the screen, while a network is open.
		mWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.ralvetor.mobile_performance.network");
		// Not reference counted, so the single release in closeNetwork frees it even if
		// openNetwork acquired it several times.
		mWakeLock.setReferenceCounted(false);
	}

	/**
	 * The order of the returned iterator is the order in which candidates are tried.
	 */
	public abstract Iterator<INetworkInfo> getAvailableNetworks();

	/**
	 * Restarts the walk and stores the iterator that selectNextNetwork needs. Returns 0 if a
	 * candidate was selected and -1 if the list is empty.
	 */
	public int selectFirstNetwork() {
		currentNetworkIter = getAvailableNetworks();
		return selectNextNetwork();
	}

	/**
	 * Returns 0 on success. Returns -1 once none remain, and then currentNetwork keeps its
	 * previous value.
	 */
	public int selectNextNetwork() {
		int ret;
		if (currentNetworkIter.hasNext()) {
			currentNetwork = currentNetworkIter.next();
			Log.d(LOG_TAG, "selectNextNetwork: " + currentNetwork.toString());
			ret = 0;
		} else {
			Log.d(LOG_TAG, "selectNextNetwork - none remaining");
			ret = -1;
		}
		return ret;
	}

	/**
	 * errorCode 0 means intValue is valid; otherwise it holds a negative code. For example,
	 * UnsupportedPropertyException gives -81920 + 106 = -81814, and any throwable without its own
	 * handler gives IQ_PORTING_NET_UNKNOWN_ERROR.
	 */
	public PropertyResult getNetworkIntProperty(int propertyID) {
		PropertyResult r = new PropertyResult();
		r.errorCode = 0;
		try {

			r.intValue = currentNetwork.getIntProperty(propertyID);

		} catch (UnsupportedPropertyException e) {
			r.errorCode = IQ_PORTING_NET_UNSUPPORTED_PROPERTY;
		} catch (UnknownPropertyException e) {
			r.errorCode = IQ_PORTING_NET_UNKNOWN_PROPERTY;
		} catch (Throwable t) {
			r.errorCode = IQ_PORTING_NET_UNKNOWN_ERROR;
		}
		Log.d(LOG_TAG, "getNetworkIntProperty: " + propertyID + ":" + r.intValue + " for " + currentNetwork.toString());
		return r;
	}

	/**
	 * Uses the same error mapping as getNetworkIntProperty, filling strValue instead.
	 */
	public PropertyResult getNetworkStringProperty(int propertyID) {
		PropertyResult r = new PropertyResult();
		r.errorCode = 0;
		try {

			r.strValue = currentNetwork.getStringProperty(propertyID);

		} catch (UnsupportedPropertyException e) {
			r.errorCode = IQ_PORTING_NET_UNSUPPORTED_PROPERTY;
		} catch (UnknownPropertyException e) {
			r.errorCode = IQ_PORTING_NET_UNKNOWN_PROPERTY;
		} catch (Throwable t) {
			r.errorCode = IQ_PORTING_NET_UNKNOWN_ERROR;
		}
		Log.d(LOG_TAG, "getNetworkStringProperty: " + propertyID + ":" + r.strValue + " for " + currentNetwork.toString());
		return r;
	}


	/**
	 * The network may call this synchronously, as WiFiNetworkInfo does, or later. Success sends
	 * NETWORK_OPENED with both params 0, and failure sends ERROR with the code in param2.
	 */
	IAsyncCompletion openAsyncCompletion = new IAsyncCompletion() {

		@Override
		public void onCompletion(int errorCode) {
			nativeCallback(IQ_PORTING_IOEVENT_NETWORK_OPENED, 0, 0);
		}

		@Override
		public void onCompletion() {
			onCompletion(0);
		}

		@Override
		public void onError(int errorCode) {
			nativeCallback(IQ_PORTING_IOEVENT_ERROR, 0, errorCode);
		}
	};

	/**
	 * Unlike the open callback, this passes the completion code as param1 of NETWORK_CLOSED.
	 */
	IAsyncCompletion closeAsyncCompletion = new IAsyncCompletion() {

		@Override
		public void onCompletion(int errorCode) {
			nativeCallback(IQ_PORTING_IOEVENT_NETWORK_CLOSED, errorCode, 0);
		}

		@Override
		public void onCompletion() {
			onCompletion(0);
		}

		@Override
		public void onError(int errorCode) {
			nativeCallback(IQ_PORTING_IOEVENT_ERROR, 0, errorCode);
		}
	};

	/**
	 * Acquires the lock before opening so the device stays awake while the link comes up. If open
	 * throws, native code gets ERROR with -1, and the lock stays held until closeNetwork.
	 */
	public void openNetwork() {
		try {
			mWakeLock.acquire();
			Log.d(LOG_TAG, "openNetwork: " + currentNetwork.toString());
			currentNetwork.open(context, openAsyncCompletion);
		} catch (Throwable t) {
			nativeCallback(IQ_PORTING_IOEVENT_ERROR, 0, -1);
		}
	}

	/**
	 * The wake lock is released whether or not close throws, and with no network selected.
	 */
	public void closeNetwork() {
		try {
			Log.d(LOG_TAG, "closeNetwork: " + currentNetwork.toString());
			currentNetwork.close(context, closeAsyncCompletion);
		} catch (Throwable t) {
			nativeCallback(IQ_PORTING_IOEVENT_ERROR, 0, -1);
		} finally {
			mWakeLock.release();
		}
	}


	public int getNetworkAvailability() {
		return mNetworkAvailability;
	}

	/**
	 * Only a change reaches native code, so repeating the current value does nothing. For example,
	 * going from AVAILABLE (1) to ROAMING (2) sends event 0x800 with param1 2.
	 */
	public void updateNetworkAvailability(int networkAvailability) {
		if (mNetworkAvailability != networkAvailability) {
			mNetworkAvailability = networkAvailability;
			Log.d(LOG_TAG, "updateNetworkAvailability: " + Integer.toString(mNetworkAvailability));
			nativeCallback(IQ_PORTING_IOEVENT_NETWORK_AVAILABILITY_CHANGED, mNetworkAvailability, 0);
		}
	}


	/**
	 * Stays null until the first successful selection.
	 */
	INetworkInfo currentNetwork = null;
	Iterator<INetworkInfo> currentNetworkIter = null;

	protected int mNetworkAvailability = IQ_NETWORK_AVAILABLE;
	protected Context context = null;
	protected PowerManager.WakeLock mWakeLock;

	/**
	 * Implemented in native code.
	 */
	private native void nativeCallback(int event, int param1, int param2);


	public final static int IQ_PORTING_IOEVENT_ERROR = 5;

	/**
	 * Network events start at 0x800 (2048), so OPENED is 2049 and CLOSED is 2050.
	 */
	public final static int IQ_PORTING_IOEVENT_NETWORK_BASE = 0x800;
	public final static int IQ_PORTING_IOEVENT_NETWORK_AVAILABILITY_CHANGED = IQ_PORTING_IOEVENT_NETWORK_BASE;
	public final static int IQ_PORTING_IOEVENT_NETWORK_OPENED = IQ_PORTING_IOEVENT_NETWORK_BASE + 1;
	public final static int IQ_PORTING_IOEVENT_NETWORK_CLOSED = IQ_PORTING_IOEVENT_NETWORK_BASE + 2;

	public final static int IQ_NETWORK_UNAVAILABLE = 0;
	public final static int IQ_NETWORK_AVAILABLE = 1;
	public final static int IQ_NETWORK_ROAMING = 2;

	/**
	 * Each error code is this base plus an offset; UNKNOWN_ERROR is the base itself.
	 */
	public final static int IQ_PORTING_NET_ERROR_BASE = -81920;
	public final static int IQ_PORTING_NET_UNKNOWN_ERROR = IQ_PORTING_NET_ERROR_BASE;
	public final static int IQ_PORTING_NET_WOULD_BILL = IQ_PORTING_NET_ERROR_BASE + 105;
	public final static int IQ_PORTING_NET_HOST_UNREACHABLE = IQ_PORTING_NET_ERROR_BASE + 104;
	public final static int IQ_PORTING_NET_UNKNOWN_HOST = IQ_PORTING_NET_ERROR_BASE + 103;
	public final static int IQ_PORTING_NET_UNAVAILABLE = IQ_PORTING_NET_ERROR_BASE + 101;
	public final static int IQ_PORTING_NET_CONNECTION_REFUSED = IQ_PORTING_NET_ERROR_BASE + 102;
	public final static int IQ_PORTING_NET_UNKNOWN_PROPERTY = IQ_PORTING_NET_ERROR_BASE + 107;
	public final static int IQ_PORTING_NET_UNSUPPORTED_PROPERTY = IQ_PORTING_NET_ERROR_BASE + 106;

	public final static int IQ_PORTING_NET_TIMEOUT = IQ_PORTING_NET_ERROR_BASE + 100;


	public static final int NETWORK_TYPE_UNKNOWN = 0;
	public static final int NETWORK_TYPE_GPRS = 1;
	public static final int NETWORK_TYPE_EDGE = 2;
	public static final int NETWORK_TYPE_UMTS = 3;
	public static final int NETWORK_TYPE_CDMA = 4;
	public static final int NETWORK_TYPE_EVDO_0 = 5;
	public static final int NETWORK_TYPE_EVDO_A = 6;
	public static final int NETWORK_TYPE_1xRTT = 7;

	public static final int PHONE_TYPE_NONE = 0;
	public static final int PHONE_TYPE_GSM = 1;
	public static final int PHONE_TYPE_CDMA = 2;

}
