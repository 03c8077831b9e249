package com.ralvetor.mobile_performance.stdmetrics.oneshots;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;
import com.ralvetor.mobile_performance.client.metrics.ss.SS2D;

/// The GenSS2D class is used to generate an SS2D (MAC address) metric.
/**
 * This is a simple metric that generates an SS2D metric with a MAC address (read
 * from the WifiManager connection info) if one has not been
 * provided via a set call. It is submitted to the supplied IQClient object
 * only upon a submit() call.
 */
public class GenSS2D extends QueryOnlyMetric
{
    /**
     * Constructor for the GenSS2D class
     * @param c Context object
     * @param cl IQClient object to submit to
     */
    public GenSS2D(Context c, IQClient cl)
    { super(cl); mContext = c; }

    /**
     * Function to get the SS2D metric ID.
     * @return SS2D.ID value.
     */
    @Override
    public int metricID() { return SS2D.ID; }

    /**
     * Sets the MAC address, keeping only its hex digits
     * @param macAddress The MAC address string to use
     */
	public void setMacAddress(String macAddress)
	{
        // A null address leaves any earlier value in place. The nested class is a union, so
        // everything except hex digits is removed, e.g. "aa:bb:cc:dd:ee:ff" becomes
        // "aabbccddeeff".
        if(macAddress != null)
            ss2d.szMacAddr = macAddress.replaceAll("[^[[0-9][A-F][a-f]]]", "");
	}

    /// Overrides Metric::submit()
    /**
     * Submits the SS2D metric to the client
     */
    @Override
    public void submit()
    {
        // An address given through setMacAddress wins; the WifiManager is read only when none is
        // set.
        if(ss2d.szMacAddr == null || ss2d.szMacAddr.length() == 0)
        {
            // Any failure in the lookup is only logged, so the metric is still submitted.
            try {
                WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
                if(wm != null) {
                    WifiInfo wi = wm.getConnectionInfo();
                    if(wi != null)
                        this.setMacAddress(wi.getMacAddress());
                }                
            }
            catch( Exception e) {
                Log.e("GenSS2D", "getMacAddress() failed");
            }
        }
        
        // Sent even when no address could be found.
        mClient.submitMetric(ss2d);
    }

    /// The contained SS2D metric object to be submitted
    private SS2D ss2d = new SS2D();
    private Context  mContext;
}
