/*
 * Carries an installed app's ID, type byte, name and version and writes them to a ByteBuffer.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI3B extends Metric {
	public static final int ID = Metric.idFromString("UI3B");
	public int dwInstAppID;
	public byte ucAppType;
	public String szAppName;
	public String szAppVersion;

	public UI3B() {
		super(ID);
	}

	/**
	 * The fixed 5 bytes for ID and type come first; the two strings follow through szStringOut, so
	 * the total length depends on that helper.
	 */
	@Override
	public int serialize(ByteBuffer out) throws BufferOverflowException {
		out.putInt(dwInstAppID);
		out.put(ucAppType);
		szStringOut(out, szAppName);
		szStringOut(out, szAppVersion);
		return out.position();
	}
}
