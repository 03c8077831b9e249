/*
 * Builds one HW19 byte, ucConfig, from the current location-provider and Wi-Fi state and submits
 * it each time submit is called. Two helpers each return a set of bits that submit ORs together
 * with a fixed bit of 4.
 */
package com.ralvetor.mobile_performance.stdmetrics.oneshots;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;
import com.ralvetor.mobile_performance.client.metrics.hw.HW19;

/**
 *
 * Class GenHW19 - Submits a HW19 packet
 */

public class GenHW19 extends QueryOnlyMetric
{

	private HW19			hw19			= new HW19();
	private Context			mContext;

	public GenHW19(Context c, IQClient cl)
	{
		super(cl);
		mContext = c;
	}

	public int metricID()
	{
		return HW19.ID;
	}

	/**
	 * Returns 0x20 when Wi-Fi is enabled and 0 otherwise; it is only reached once the network
	 * provider is known to be enabled.
	 */
	private byte getWiFiPositionState()
	{
		byte enabled = 0;
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		if (wm.isWifiEnabled()) {
			enabled = 0x20;
		}
		return enabled;
	}

	private byte getGpsFlags(LocationManager lm)
	{
		byte gps = 0;
		byte assisted = 0;
		try {
			if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gps = 1;
				if (lm.getProvider(LocationManager.GPS_PROVIDER).requiresNetwork()) {
					assisted = 8;	// GPS assisted
				}
			}
		} catch (RuntimeException e) {
			// Any runtime failure, including a null provider, reports 2 instead of 1 and never
			// carries the 8 bit, because assisted is only set after requiresNetwork returns.
			gps = 2;
		}
		return (byte) (gps | assisted);
	}

	private byte getWifiFlags(LocationManager lm)
	{
		byte wifi = 0;
		byte network = 0;

		try {
			if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				wifi = getWiFiPositionState();
				network = 0x10;
			}
		} catch (Exception e) {
			// Provider state unavailable; leave the flags clear.
		}

		return (byte) (wifi | network);
	}

	public void submit()
	{
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		// Example: GPS on without a network requirement, network provider on and Wi-Fi on gives 1
		// | 4 | 0x10 | 0x20 = 0x35.
		hw19.ucConfig = (byte) (getGpsFlags(lm) | 4 | getWifiFlags(lm));
		Log.d("IQAgent", "HW19.onMetricQuery :" + hw19.ucConfig);
		hw19.szServer = null;
		mClient.submitMetric(hw19);
	}
}
