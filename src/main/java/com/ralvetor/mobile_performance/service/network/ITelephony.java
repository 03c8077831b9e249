/*
 * Declares the mobile-data on and off calls reached through Stub.asInterface, which always returns
 * null here, so callers must check for null before calling either one.
 */
package com.ralvetor.mobile_performance.service.network;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * The platform's hidden telephony interface. Apps get no binder for it, so Stub.asInterface
 * finds no interface and returns null.
 */
public interface ITelephony {
	boolean enableDataConnectivity() throws RemoteException;

	boolean disableDataConnectivity() throws RemoteException;

	abstract class Stub {
		public static ITelephony asInterface(IBinder binder) {
			return null;
		}
	}
}
