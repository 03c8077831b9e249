/*
 * Creates one Wi-Fi entry per call and hands it the context its SSID lookup needs. The Android
 * NetworkInfo is never read, so there is no availability check.
 */
package com.ralvetor.mobile_performance.service.network.impl;

import android.content.Context;
import android.net.NetworkInfo;

import com.ralvetor.mobile_performance.service.network.INetworkInfo;
import com.ralvetor.mobile_performance.service.network.WiFiNetworkInfo;

import java.util.List;

public class WiFiNetworkInfoImpl extends WiFiNetworkInfo {

	static void addNetworkInfos(Context context, List<INetworkInfo> networkList, NetworkInfo androidNetInfo) {
		WiFiNetworkInfoImpl wifiNetwork = new WiFiNetworkInfoImpl();
		wifiNetwork.setContext(context);
		networkList.add(wifiNetwork);
	}

}
