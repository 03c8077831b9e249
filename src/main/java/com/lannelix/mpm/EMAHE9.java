/*
 * A metric type whose ID is derived from "AHE9" and that carries no payload: serializing writes
 * nothing and returns the buffer's current position.
 */
package com.lannelix.mpm;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class EMAHE9 extends Metric {
	public static final int ID = Metric.idFromString("AHE9");
	
	public EMAHE9() {
		super(ID);
	}
	
	public EMAHE9(byte status) {
		super(ID);

	}

	@Override
	public int serialize(ByteBuffer buf) throws BufferOverflowException {
		return buf.position();
		 
     }


 }
