/*
 * Describes a Wi-Fi or WiMAX link as a network info that starts out not roaming and not billing,
 * reports LAN as its technology, and leaves other properties to BaseNetworkInfo. open only checks
 * the current link state and completes or fails at once through the callback; close always
 * completes. The SSID lookup uses the context stored by setContext, not the one passed to open, so
 * setContext must be called first.
 */
package com.ralvetor.mobile_performance.service.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralvetor.mobile_performance.client.Log;

public class WiFiNetworkInfo extends BaseNetworkInfo {

	protected WiFiNetworkInfo() {
		setRoaming(false);
		setWouldBill(false);
	}

	private Context mContext = null;

	public void setContext(Context c) {
		mContext = c;
	}

	@Override
	public void open(Context context, IAsyncCompletion completion) {
		Log.d("IQAgentWifi", "open!");
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				// An active WiMAX link counts as open without any Wi-Fi check. A failure reading
				// connectivity is logged, and the Wi-Fi check still runs.
				if (ni.getType() == ConnectivityManager.TYPE_WIMAX) {
					completion.onCompletion();
					return;
				}
			}
		} catch (Exception e) {
			Log.d("IQAgent", "WiFiNetworkInfo open failed", e);
		}
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
			WifiInfo info = wifiMgr.getConnectionInfo();
			if (info != null) {
				Log.d("IQAgentWifi", "info: " + info.toString());
				// A zero address means none is assigned yet, so the call ends in onError(-1).
				if (info.getIpAddress() != 0) {
					completion.onCompletion();
					return;
				}
			}
		}
		completion.onError(-1);
	}

	@Override
	public void close(Context context, IAsyncCompletion completion) {
		completion.onCompletion();
	}

	@Override
	public int getIntProperty(int propertyID) throws UnknownPropertyException,
			UnsupportedPropertyException {
		int r = 0;
		switch (propertyID) {
		case IQ_NETWORK_INT_PROPID_TECHNOLOGY:


			r = IQ_INT_PROP_TECHNOLOGY_LAN;
			if (r == -1) {
				throw new UnknownPropertyException();
			}
			break;
		default:
			r = super.getIntProperty(propertyID);
		}
		return r;
	}
	
	@Override
	public String getStringProperty(int propertyID) throws UnknownPropertyException,
			UnsupportedPropertyException {

		// If Wi-Fi is off or there is no connection info, this throws UnknownPropertyException,
		// which PortingNetwork reports as IQ_PORTING_NET_UNKNOWN_PROPERTY.
		if (propertyID == IQ_NETWORK_STRING_PROPID_LAN_SSID) {
			WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			if (wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
				WifiInfo info = wifiMgr.getConnectionInfo();
				if (info != null) {
					return info.getSSID();
				}
			}
			throw new UnknownPropertyException();
		}

		return super.getStringProperty(propertyID);
	}

}
