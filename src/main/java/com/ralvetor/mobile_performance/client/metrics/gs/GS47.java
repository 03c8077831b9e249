/*
 * Holds a radio service state byte and a network service state byte, and serialize writes them in
 * that order as two bytes, returning the buffer position afterwards.
 */
package com.ralvetor.mobile_performance.client.metrics.gs;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class GS47 extends Metric {

  public static final int ID = idFromString( "GS47" );

  public byte ucRadioSvcState;
  public byte ucNetworkSvcState;

  public GS47() {
    super( ID );
  }

  public GS47( byte radioSvcState, byte networkSvcState ) {
    super( ID );
    ucRadioSvcState = radioSvcState;
    ucNetworkSvcState = networkSvcState;
  }

  public int serialize( ByteBuffer sb ) throws BufferOverflowException {
    sb.put( ucRadioSvcState );
    sb.put( ucNetworkSvcState );
    return sb.position();
  }
}
