/*
 * Connects a Google Play services client with the LocationServices API as soon as the handler is
 * constructed. It answers last-known-location queries through the fused location provider. The
 * connection and location callbacks only log, and only when EMCoreConstant.DEBUG is set. After
 * disconnect clears the client, getLastKnownLocation returns null, and the provider itself may
 * also return null when it has no fix.
 */
package com.garvatec.core.google_apis;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

public class EMLocationHandler implements LocationListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	
	private static final String TAG = "EMLocationHandler";
	
	private GoogleApiClient mGoogleApiClient = null;
	
	public EMLocationHandler(Context aContext) {
		mGoogleApiClient = new GoogleApiClient.Builder(aContext)
									.addConnectionCallbacks(this)
									.addOnConnectionFailedListener(this)
									.addApi(LocationServices.API)
									.build();
	
		
		// connect does not block; the connection result arrives later through onConnected or
		// onConnectionFailed.
		mGoogleApiClient.connect();
	}
	
	public synchronized Location getLastKnownLocation() {
		if (mGoogleApiClient != null) {
			return LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
		}
		
		return null;
	    
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (EMCoreConstant.DEBUG) 
			Log.i(TAG, "onConnectionFailed" );
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (EMCoreConstant.DEBUG) 
			Log.i(TAG, "onConnected" );
	}

	@Override
	public void onLocationChanged(Location location) {
		if (EMCoreConstant.DEBUG) 
			Log.i(TAG, "onLocationChanged" );
	}

	@Override	
	public void onConnectionSuspended(int cause) {
		if (EMCoreConstant.DEBUG) 
			Log.i(TAG, "onConnectionSuspended" );
	}
	
	public void disconnect() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
			// The client is cleared, also while it was still connecting so that it cannot connect
			// afterwards. A disconnected handler cannot reconnect and a new instance is needed.
			mGoogleApiClient = null;
		}
	}
	
}
