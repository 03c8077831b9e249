/*
 * Writes qwDeviceUptime as a single eight-byte long.
 */
package com.ralvetor.mobile_performance.client.metrics.os;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class OS0A extends Metric {
	public static final int ID = idFromString("OS0A");
	
	public long qwDeviceUptime;
	
	public OS0A() {
		super(ID);
		// The explicit zero matches Java's default for a long field, so a metric whose uptime is
		// never set serializes as eight zero bytes.
		qwDeviceUptime = 0;
	}
	
	@Override
	public int serialize( ByteBuffer buf ) throws BufferOverflowException {
		buf.putLong(qwDeviceUptime);
		return buf.position();
	}

}
