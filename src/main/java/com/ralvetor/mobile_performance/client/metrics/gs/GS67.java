/*
 * Carries one state byte, ucRCCState, set by its constructor or directly, and writes it as a
 * single byte; from position 5 the returned position is 6.
 */
package com.ralvetor.mobile_performance.client.metrics.gs;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class GS67 extends Metric {

  public static final int ID = idFromString( "GS67" );

  public byte ucRCCState;
  
  public GS67() {
    super( ID );
  }
  
  public GS67( byte _ucRCCState ) {
    super( ID );
    ucRCCState = _ucRCCState;
  }
  
  public int serialize( ByteBuffer sb ) throws BufferOverflowException {
    sb.put( ucRCCState );
    return sb.position();
  }
}
