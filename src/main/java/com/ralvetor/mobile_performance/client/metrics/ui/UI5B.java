package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Maps a uid to the install ID of one of its packages.
 */
public class UI5B extends Metric {
	public static final int ID = idFromString("UI5B");
	public long qwInstAppID;
	public int dwAppUID;

	public UI5B() {
		super(ID);
	}

	/**
	 * Writes 12 bytes: the long install ID, then the uid.
	 */
	@Override
	public int serialize(ByteBuffer out) throws BufferOverflowException {
		out.putLong(qwInstAppID);
		out.putInt(dwAppUID);
		return out.position();
	}
}
