/*
 * Carries a single screen-brightness byte and writes it to a ByteBuffer.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI38 extends Metric {

	public static final int ID = Metric.idFromString("UI38");
	public byte ucScrnBrightLvl;
	
	public UI38() {
		super(ID);
	}
	
	/**
	 * Writes one byte; the returned value is the buffer position after it.
	 */
	@Override
	public int serialize(ByteBuffer out) throws BufferOverflowException {
		out.put(ucScrnBrightLvl);
		return out.position();
	}

}
