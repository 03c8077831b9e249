/*
 * Android implementation that builds GSM, CDMA and Wi-Fi entries from the ConnectivityManager's
 * NetworkInfo array and tracks whether any connection is up. After registerReceiver, each
 * connectivity broadcast recomputes availability, and updateNetworkAvailability forwards only
 * changes to native code. unregister undoes registerReceiver; Android rejects unregistering a
 * receiver that isn't registered.
 */
package com.ralvetor.mobile_performance.service.network.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.service.network.INetworkInfo;
import com.ralvetor.mobile_performance.service.network.PortingNetwork;
import com.ralvetor.mobile_performance.service.support.IServiceReceiver;
import com.ralvetor.mobile_performance.stdmetrics.TelephonyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

public class PortingNetworkImpl extends PortingNetwork implements IServiceReceiver {

	public static final int IQ_PORTING_ERROR = -65536;
	public static final int IQ_PORTING_OK = 0;
	private static final String LOG_TAG = "IQAgentNetwork";

	/**
	 * Fetched on first use in getAvailableNetworks and reused after that.
	 */
	ConnectivityManager connectivityManager = null;
	
	@Override
	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(mReceiver, filter);
	}

	public PortingNetworkImpl(Context _context) {
		super(_context);
		// Assigned directly rather than through updateNetworkAvailability, so construction sends
		// no native event.
		mNetworkAvailability = getConnectionAvailability();
	}
	
	@Override
	public void unregister() {
		context.unregisterReceiver(mReceiver);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context c, Intent i) {
			Log.d(LOG_TAG, "Connection " + i.toString());
			checkConnectionAvailability();
		}
	};

	@Override
	public String identity() {
		return LOG_TAG;
	}

	@Override
	public Iterator<INetworkInfo> getAvailableNetworks() {
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
		if (infos == null)
			return null;

		// Connected or connecting networks first, the rest ordered by hash code
		Arrays.sort(infos, new Comparator<NetworkInfo>() {

			@Override
			public int compare(NetworkInfo i1, NetworkInfo i2) {
				boolean b1 = i1.isConnectedOrConnecting();
				boolean b2 = i2.isConnectedOrConnecting();
				if (b1 && !b2)
					return -1;
				if (b2 && !b1)
					return 1;
				// Explicit comparisons avoid the int overflow that h1 - h2 could hit. For example,
				// a connected Wi-Fi info sorts ahead of a disconnected mobile one, so
				// selectFirstNetwork tries Wi-Fi first.
				int h1 = i1.hashCode();
				int h2 = i2.hashCode();
				if (h1 > h2)
					return 1;
				if (h1 < h2)
					return -1;
				return 0;
			}
		});

		ArrayList<INetworkInfo> infoList = new ArrayList<INetworkInfo>();
		for (NetworkInfo i : infos) {
			Log.d(LOG_TAG, i.toString());
			// A mobile network is classed by subtype first; if the subtype is neither GSM nor
			// CDMA, the radio type decides, with CDMA as the last default. Types other than
			// mobile, Wi-Fi and WiMAX add no entry.
			if (i.getType() == ConnectivityManager.TYPE_MOBILE) {
				if (TelephonyUtil.isNetworkTypeGSM(i.getSubtype())) {
					Log.d(LOG_TAG, "Adding GSM");
					GSMNetworkInfoImpl.addNetworkInfos(context, infoList, i);
				} else if (TelephonyUtil.isNetworkTypeCDMA(i.getSubtype())) {
					Log.d(LOG_TAG, "Adding CDMA");
					CDMANetworkInfoImpl.addNetworkInfos(context, infoList, i);
				} else {
					Log.d(LOG_TAG, "Unknown network type " + i.getSubtype() + ",\"" + i.getSubtypeName()
							+ "\" asking for phone type");
					if (TelephonyUtil.isRadioGSM(context)) {
						Log.d(LOG_TAG, " GSM phone type");
						GSMNetworkInfoImpl.addNetworkInfos(context, infoList, i);
					} else if (TelephonyUtil.isRadioCDMA(context)) {
						Log.d(LOG_TAG, " CDMA phone type");
						CDMANetworkInfoImpl.addNetworkInfos(context, infoList, i);
					} else {
						Log.d(LOG_TAG, " guessing CDMA phone type");
						CDMANetworkInfoImpl.addNetworkInfos(context, infoList, i);
					}
				}
			} else if (i.getType() == ConnectivityManager.TYPE_WIFI
					|| i.getType() == ConnectivityManager.TYPE_WIMAX) {
				Log.d(LOG_TAG, "Adding Wifi");
				// Wi-Fi and WiMAX both become a Wi-Fi entry, with no availability check.
				WiFiNetworkInfoImpl.addNetworkInfos(context, infoList, i);
			}

		}

		return infoList.iterator();
	}


	/**
	 * If there is an active network, it decides: not connected gives UNAVAILABLE, and roaming
	 * gives ROAMING. Otherwise the first connected network in the array decides, and none
	 * connected gives UNAVAILABLE. A missing manager or array falls back to AVAILABLE.
	 */
	public int getConnectionAvailability() {
		ConnectivityManager cm = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null ) {

				if (!ni.isConnected()) {
					return IQ_NETWORK_UNAVAILABLE;
				}

				if (ni.isRoaming()) {
					return IQ_NETWORK_ROAMING;
				}

				return IQ_NETWORK_AVAILABLE;
			}

			else {

				NetworkInfo[] infos = cm.getAllNetworkInfo();

				if (infos != null) {

					for (NetworkInfo i : infos) {
						Log.d(LOG_TAG, i.toString());
						if (i.isConnected()) {
							if (i.isRoaming())
								return IQ_NETWORK_ROAMING;
							return IQ_NETWORK_AVAILABLE;
						}
					}
					return IQ_NETWORK_UNAVAILABLE;
				}
			}
		}

		return IQ_NETWORK_AVAILABLE;
	}

	/**
	 * Synchronized so that two calls through here can't interleave the compare and store in
	 * updateNetworkAvailability.
	 */
	private synchronized void checkConnectionAvailability() {
		updateNetworkAvailability(getConnectionAvailability());
	}
}
