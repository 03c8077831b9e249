/*
 * Holds two context ids, four single-byte fields and an APN string. serialize writes them as two
 * ints, four bytes and then the string through the inherited szStringOut helper, and returns the
 * buffer position.
 */
package com.ralvetor.mobile_performance.client.metrics.gs;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class GS19 extends Metric {

  public static final int ID = idFromString( "GS19" );

  public int dwContextId;
  public int dwAssocContextId;
  public byte ucOrdinal;
  public byte ucInitiator;
  public byte ucNSAPI;
  public byte ucSAPI;
  public String szAPN = "";
  
  public GS19() {
    super( ID );
  }
  
  public GS19( int contextId, int assocContextId, byte ordinal, byte nsapi, byte sapi, String apn ) {
    super( ID );
    dwContextId = contextId;
    dwAssocContextId = assocContextId;
    ucOrdinal = ordinal;
    ucNSAPI = nsapi;
    ucSAPI = sapi;
    szAPN = apn;
  }
  
  public int serialize( ByteBuffer sb ) throws BufferOverflowException {
    // The fixed part is 4+4+1+1+1+1 = 12 bytes, so from position 0 the APN starts at position 12.
    sb.putInt( dwContextId );
    sb.putInt( dwAssocContextId );
    sb.put( ucOrdinal );
    sb.put( ucInitiator );
    sb.put( ucNSAPI );
    sb.put( ucSAPI );
    szStringOut( sb, szAPN );
    return sb.position();
  }
}
