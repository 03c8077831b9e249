/*
 * Turns an available Android mobile network into one CDMA entry, taking system and network ids
 * from the cell location and the roaming flag from the Android info. Each lookup fails on its own:
 * the error is logged and the entry is still added with that field unset. An unavailable network
 * adds nothing.
 */
package com.ralvetor.mobile_performance.service.network.impl;

import android.content.Context;
import android.net.NetworkInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.service.network.CDMANetworkInfo;
import com.ralvetor.mobile_performance.service.network.INetworkInfo;

import java.lang.reflect.Method;
import java.util.List;

public class CDMANetworkInfoImpl extends CDMANetworkInfo {

	private static final String LOG_TAG = "CDMANetworkInfoImpl";

	public CDMANetworkInfoImpl() {
		super();
	}

	public CDMANetworkInfoImpl(CDMANetworkInfoImpl copyThis) {
		super(copyThis);
	}

	static void addNetworkInfos(Context context, List<INetworkInfo> networkList, NetworkInfo androidNetInfo) {

		if (androidNetInfo.isAvailable()) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

			CDMANetworkInfo cdmaNetwork = new CDMANetworkInfoImpl();

			try {
				CellLocation loc = telephonyManager.getCellLocation();
				if (loc != null) {
					// System and network ids are read by reflection so that non-CDMA cell locations fail gracefully
					Class<?> c = loc.getClass();
					Method method = c.getMethod("getSystemId");
					// A location class without getSystemId throws NoSuchMethodException, caught
					// below, which leaves SID and NID unset. If only getNetworkId fails, the SID
					// already set is kept.
					int sid = (Integer) method.invoke(loc);
					cdmaNetwork.setSID(sid);
					cdmaNetwork.setNID((Integer) c.getMethod("getNetworkId").invoke(loc));
				}
			} catch (RuntimeException e) {
				Log.e(LOG_TAG, "Exception getting SID: " + e.toString());
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception getting SID: " + e.toString());
			}

			try {
				cdmaNetwork.setRoaming(androidNetInfo.isRoaming());
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception getting isRoaming: " + e.toString());
			}


			Log.d(LOG_TAG, "Adding single general CDMA network");
			networkList.add(cdmaNetwork);
		}
	}
}
