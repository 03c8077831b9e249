/*
 * Carries one radio mode byte, set by its constructor or directly, and writes it as one byte,
 * returning the buffer position after that write.
 */
package com.ralvetor.mobile_performance.client.metrics.gs;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class GS6E extends Metric {

  public static final int ID = idFromString( "GS6E" );

  public byte ucRadioMode;
  
  public GS6E() {
    super( ID );
  }

  public GS6E(byte _ucRadioMode) {
    super( ID );
    ucRadioMode = _ucRadioMode;
  }

  public int serialize( ByteBuffer sb ) throws BufferOverflowException {
    sb.put( ucRadioMode );
    return sb.position();
  }	
}
