/*
 * Collects version strings keyed by a one-byte type code and writes them as a count byte followed
 * by a type byte and a string for each entry. Callers reset and fill the map through
 * clearAllVersions and setVersionString before serialize reads it.
 */
package com.ralvetor.mobile_performance.client.metrics.ss;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/* -----------------------------------------------------------------------------
  Metric - Device's Version Information
  ----------------------------------------------------------------------------- */
public class SS2B extends Metric {
	public static final int ID = Metric.idFromString("SS2B");

	// General Definitions
	public static final byte IQ_VERSION_FIRMWARE_AP = 0;
	public static final byte IQ_VERSION_FIRMWARE_BP = 1;
	public static final byte IQ_VERSION_NDIS_DRIVER = 16;

	/**
	 * Keyed by type, so setting the same type twice keeps only the last string.
	 */
	private HashMap<Byte, String> versionInfoList = new HashMap<Byte, String>();

    public SS2B() {
        super(ID);
    }
	
	public void clearAllVersions() {
		versionInfoList.clear();
	}

	public void setVersionString( Byte versionType, String szVersion ) {
		versionInfoList.put(versionType, szVersion);
	}
	
	@Override
    public int serialize( ByteBuffer buf ) throws BufferOverflowException {
		// The cast keeps the low eight bits, so more than 127 entries gives a negative count byte,
		// e.g. 200 entries writes the byte -56.
		byte versionCount = (byte)versionInfoList.size();
		buf.put( versionCount );
		
		// HashMap iteration order is unspecified, so entries may come out in any order; a null key
		// would throw NullPointerException at byteValue.
		Iterator<Map.Entry<Byte, String>> it = versionInfoList.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Byte, String> pair = it.next();

			Byte versionType = pair.getKey();
			String value = pair.getValue();
			buf.put( versionType.byteValue() );
			szStringOut( buf, value );
		}

		return buf.position();
	}
}
