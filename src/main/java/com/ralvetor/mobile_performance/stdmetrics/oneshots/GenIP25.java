/*
 * Walks every network interface the Java runtime reports and submits one IP25 packet per
 * interface. Each packet carries the interface's MTU, up and virtual flags, sub-interface count,
 * addresses, name, parent name and hardware address. A single IP25 object is cleared and refilled
 * for each interface before it is handed to the client. The helpers turn each NetworkInterface
 * query into a plain value, using false, zero or an empty string when the query fails or has
 * nothing to report.
 */
package com.ralvetor.mobile_performance.stdmetrics.oneshots;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;
import com.ralvetor.mobile_performance.client.metrics.ip.IP25;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class GenIP25 extends QueryOnlyMetric 
{
	private static final String LOG_TAG = "IQAgent";
	
	private IP25 mIP25 = new IP25();
		
	public GenIP25(IQClient cl)
	{
		super(cl);
	}
	
	public int metricID()
	{
		return IP25.ID;
	}
	
	/**
	 * A SocketException is logged and treated as down, so one failing query does not abort the
	 * interface.
	 */
	private boolean isInterfaceUp(NetworkInterface anInterface)
	{
		boolean isUp = false;
		
		try {
			if (anInterface.isUp()) {
				isUp = true;
			}
		}
		catch (SocketException ex) {
			Log.d(LOG_TAG, "Exception in GenIP25.getInterfaceUp(): " + ex.toString());
		}
				
		return isUp;
	}
	
	/**
	 * Counts sub-interfaces by draining the enumeration, since it exposes no size.
	 */
	private short getSubInterfaceCount(NetworkInterface anInterface)
	{
		Enumeration<NetworkInterface> subInterfaces = anInterface.getSubInterfaces();
		
		short count = 0;
		while (subInterfaces.hasMoreElements() == true) {
			++count;
			subInterfaces.nextElement();
		}
		
		return count;
	}

	private void populateIpAddresses(NetworkInterface anInterface)
	{
		// Adds all IP addresses associated with this interface. For ipv6
		// capable interfaces, that could include multiple addresses.
		
		List<InterfaceAddress> theAddresses = anInterface.getInterfaceAddresses();
        for (InterfaceAddress anAddress : theAddresses) {
        	// Appends rather than replaces, so submit must clear mIP25 before this runs for the
        	// next interface.
        	mIP25.intfcAddrs.add(new IP25.IpAddress(anAddress.getAddress()));
        }
	}
	
	/**
	 * Returns an empty string for a top-level interface, where getParent gives null.
	 */
	private String getParentName(NetworkInterface anInterface)
	{
		String parentName = "";
		
		NetworkInterface theParent = anInterface.getParent();
		if (theParent != null) {
			parentName = theParent.getName();
		}
		
		return parentName;
	}
	
	private String getHardwareAddressAsString(NetworkInterface anInterface)
	{
		String hwAddress = "";
		
		try {
			// getHardwareAddress yields null when the interface has no hardware address or it is
			// not accessible; the loop then throws NullPointerException, caught below, leaving the
			// empty string.
			byte[] data = anInterface.getHardwareAddress();
			StringBuilder builder = new StringBuilder();
			
			for (byte b : data) {
				// Formats each byte as two lowercase hex digits; a negative byte such as -1 prints
				// as ff, so {0x0a, -1} gives 0aff.
				builder.append(String.format("%02x", b));			
			}
			
			hwAddress = builder.toString();
		}
		catch (SocketException ex) {
			Log.d(LOG_TAG, "Exception in GenIP25 when attempting to interface getHardwareAddress: " + ex.toString());
		}
		catch (NullPointerException pex) {
			// Omit hardware address field
		}
		
		return hwAddress;
	}
	
	public void submit()
	{
		Log.d(LOG_TAG, "GenIP25.submit()");
		
		try {
		
			Enumeration<NetworkInterface> theInterfaces = NetworkInterface.getNetworkInterfaces();
			
			while (theInterfaces.hasMoreElements() == true) {
				
				NetworkInterface anInterface = theInterfaces.nextElement();
				
				mIP25.clear();
				// getMTU can throw SocketException, which lands in the outer catch and ends the
				// whole enumeration, so later interfaces are not submitted.
				mIP25.dwMtu = anInterface.getMTU();
				mIP25.setIsUp(isInterfaceUp(anInterface));
				mIP25.setIsVirtual(anInterface.isVirtual());
				mIP25.wNumSubInterfaces = getSubInterfaceCount(anInterface);
				populateIpAddresses(anInterface);
				mIP25.szIntfcName = anInterface.getName();
				mIP25.szParentIntfcName = getParentName(anInterface);
				mIP25.szHardwareAddr = getHardwareAddressAsString(anInterface);
				
				Log.d(LOG_TAG, "IP25 Payload Mtu:" + mIP25.dwMtu + " NumSubInt:" + mIP25.wNumSubInterfaces + " IntfcName:" + mIP25.szIntfcName +
					  " Parent:" + mIP25.szParentIntfcName + " Hardware:" + mIP25.szHardwareAddr);

				mClient.submitMetric(mIP25);
			}
			
		}
		catch (SocketException ex) {
			Log.d(LOG_TAG, "Exception in GenIP25 when attempting to enumerate network interfaces: " + ex.toString());
		}
		
	}
}
