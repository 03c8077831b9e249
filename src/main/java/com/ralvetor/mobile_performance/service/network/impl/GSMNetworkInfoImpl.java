/*
 * Turns an available Android mobile network into one GSM entry with MCC/MNC, cell id, roaming flag
 * and APN. An unavailable network adds nothing. A lookup that throws is logged and leaves only its
 * own field unset.
 */
package com.ralvetor.mobile_performance.service.network.impl;

import android.content.Context;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.service.network.GSMNetworkInfo;
import com.ralvetor.mobile_performance.service.network.INetworkInfo;
import com.ralvetor.mobile_performance.stdmetrics.TelephonyUtil;

import java.util.List;

public class GSMNetworkInfoImpl extends GSMNetworkInfo {

	private static final String LOG_TAG = "GSMNetworkInfo";

	static void addNetworkInfos(Context context, List<INetworkInfo> networkList, NetworkInfo androidNetInfo) {

		if (androidNetInfo.isAvailable()) {


			GSMNetworkInfoImpl gsmNetwork = new GSMNetworkInfoImpl();

			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			try {
				String mccMncStr = telephonyManager.getNetworkOperator();
				// Splits after three digits: "310260" gives MCC 310 and MNC 260. An empty or
				// non-numeric string throws and is caught below.
				String mccStr = mccMncStr.substring(0, 3);
				String mncStr = mccMncStr.substring(3);
				int mcc = Integer.parseInt(mccStr);
				int mnc = Integer.parseInt(mncStr);
				gsmNetwork.setMCCMNC(mcc, mnc);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception getting MCC/MNC: " + e.toString());
			}

			try {
				// A cell location of any other class makes this cast throw, and that is caught
				// below.
				GsmCellLocation loc = (GsmCellLocation) telephonyManager.getCellLocation();
				if (loc != null) {
					gsmNetwork.setCellId(loc.getCid());
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception getting cell ID: " + e.toString());
			}

			try {
				gsmNetwork.setRoaming(androidNetInfo.isRoaming());
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception getting isRoaming: " + e.toString());
			}

			gsmNetwork.setAPN(TelephonyUtil.getApnName(context, null));
			

			networkList.add(gsmNetwork);
		}
	}

}
