/*
 * Holds a context id, a 32-bit address and two DNS values, set by the four-argument constructor or
 * directly. serialize writes the context id, then the address bytes as returned by
 * PrivacyTreatment.applyPolicy for this ID, then both DNS ints, in that order.
 */
package com.ralvetor.mobile_performance.client.metrics.gs;

import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class GS15 extends Metric {

  public static final int ID = idFromString( "GS15" );

  public int dwContextId;
  public int dwIpAddress;
  public int dwDns1;
  public int dwDns2;
  public short[] dwIpv6QuadInts = {0, 0, 0, 0};
  
  public GS15() {
    super( ID );
  }
  
  public GS15( int contextId, int ipAddress, int dnsPrimary, int dnsSecondary ) {
    super( ID );
    dwContextId = contextId;
    dwIpAddress = ipAddress;
    dwDns1 = dnsPrimary;
    dwDns2 = dnsSecondary;
  }
  
  public int serialize( ByteBuffer sb ) throws BufferOverflowException {
    sb.putInt( dwContextId );
    // IP address bytes go out big-endian after the privacy policy has been applied
    sb.put( PrivacyTreatment.applyPolicy( ID, new byte[] {
      (byte)(dwIpAddress >>> 24), (byte)(dwIpAddress >>> 16), (byte)(dwIpAddress >>> 8), (byte)(dwIpAddress) } ) );
    sb.putInt( dwDns1 );
    sb.putInt( dwDns2 );
    // Returns the buffer's absolute position, not the byte count of this record; a put that lacks
    // room throws BufferOverflowException after earlier puts have already landed.
    return sb.position();
  }
}
