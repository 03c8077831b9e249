/*
 * Carries an installed app's 8-byte ID, type byte, name, description and version and writes them
 * to a ByteBuffer.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI4B extends Metric {
	public static final int ID = Metric.idFromString("UI4B");
	public long qwInstAppID;
	public byte ucAppType;
	public String szAppName;
	public String szAppDescription;
	public String szAppVersion;

	public UI4B() {
		super(ID);
	}

	/**
	 * The first 9 bytes are fixed; the three strings follow through szStringOut in name,
	 * description, version order.
	 */
	@Override
	public int serialize(ByteBuffer out) throws BufferOverflowException {
		out.putLong(qwInstAppID);
		out.put(ucAppType);
		szStringOut(out, szAppName);
		szStringOut(out, szAppDescription);
		szStringOut(out, szAppVersion);
		return out.position();
	}
}
