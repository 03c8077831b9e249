package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Link and interface state pair, two bytes on the wire.
 */
public class IP1C extends Metric
{
	public static final int ID = idFromString("IP1C");

	/**
	 * Uses the IPLINK values from IP11.
	 */
	public byte ucLink; // 00=UNKNOWN, 01=NONE, 02=PPP, 03=SNDCP, 04=WIFI, 05=BT, 06=ETHER, 07=PDCP (see IPLINK definitions in IP11)
	public byte ucIpIntfState; // Interface state

	// In ucIpIntfState
	public static final byte IP_INTERFACE_STATE_IDLE = 0x00; // Do not have a network interface
	public static final byte IP_INTERFACE_STATE_SCANNING = 0x01; // Attempting to establish a connection (WLAN only)
	public static final byte IP_INTERFACE_STATE_CONNECTING = 0x02; // Attempting to establish a connection (WWAN only)
	public static final byte IP_INTERFACE_STATE_AUTHENTICATING = 0x03; // Performing authentication (WWAN only)
	public static final byte IP_INTERFACE_STATE_OBTAINING_IP_ADDR = 0x04; // Acquiring an IP address
	public static final byte IP_INTERFACE_STATE_CONNECTED = 0x05; // Connected and ready
	public static final byte IP_INTERFACE_STATE_SUSPENDED = 0x06; // In low power state and unavailable
	public static final byte IP_INTERFACE_STATE_DISCONNECTING = 0x07; // Attempting to disconnect
	public static final byte IP_INTERFACE_STATE_DISCONNECTED = 0x08; // Disconnected
	public static final byte IP_INTERFACE_STATE_FAILED = 0x09; // Failed to connect
	public static final byte IP_INTERFACE_STATE_BLOCKED = 0x0A; // Connection attempt temporarily blocked
	public static final byte IP_INTERFACE_STATE_POOR_LINK = 0x0B; // Poor connection (weak signal strength, etc)
	public static final byte IP_INTERFACE_STATE_CAPTIVE_PORTAL_CHECK = 0x0C; // Verifying real upstream connection

	public IP1C()
	{
		// Set the defaults
		super(ID);
		ucLink = 0;
		ucIpIntfState = 0;
	}

	@Override
	public int serialize(ByteBuffer aByteBuffer) throws BufferOverflowException
	{
		aByteBuffer.put(ucLink);
		aByteBuffer.put(ucIpIntfState);

		return aByteBuffer.position();
	}

	/**
	 * Equal only when the argument is an IP1C, passes super.equals, and has the same link and
	 * state. Null gives false.
	 */
	@Override
	public boolean equals(Object anObject)
	{
		boolean equals = false;
		if (anObject instanceof IP1C)
		{
			equals = super.equals(anObject);
			// Was the object param null or not equal?
			if (!equals || ((IP1C) anObject).ucIpIntfState != ucIpIntfState || ((IP1C) anObject).ucLink != ucLink)
			{
				equals = false;
			}
		}
		return equals;
	}

	/**
	 * Always throws. IP1C therefore cannot be used in a HashSet or as a HashMap key, and such use
	 * fails at runtime.
	 */
	@Override
	public int hashCode()
	{
		throw new UnsupportedOperationException("hashCode not implemented");
	}

}
