/*
 * Writes the single byte ucConnActivityType as the whole record.
 */
package com.ralvetor.mobile_performance.client.metrics.net;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class NT31 extends Metric {
	/*
	 * Connection Activity Types
	 */
	static public final byte	EVENT_UNKNOWN			= 0;
	static public final byte	EVENT_DATA_IN			= 1;
	static public final byte	EVENT_DATA_OUT			= 2;
	/**
	 * EVENT_DATA_INOUT equals EVENT_DATA_IN | EVENT_DATA_OUT, because 1 | 2 = 3.
	 */
	static public final byte	EVENT_DATA_INOUT		= 3;
	
	public static final int ID = idFromString("NT31");
	
	/**
	 * Defaults to 0, which is EVENT_UNKNOWN; serialize writes the stored value without checking
	 * it.
	 */
	public byte ucConnActivityType;

	public NT31() {
		super(ID);
	}
	
	@Override
	public int serialize(ByteBuffer buf) throws BufferOverflowException {
		buf.put(ucConnActivityType);
		return buf.position();
	}
}
