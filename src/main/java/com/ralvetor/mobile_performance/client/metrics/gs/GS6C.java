/*
 * Carries one radio access byte and writes it as a single byte. The named values are 0 for NONE
 * and the distinct single bits 1, 2, 4 and 8, so OR-ing them gives distinct combined values, e.g.
 * GSM|LTE is 9.
 */
package com.ralvetor.mobile_performance.client.metrics.gs;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class GS6C extends Metric {

  public static final int ID = idFromString( "GS6C" );

  public static final byte NONE  =0;
  public static final byte GSM   =1;
  public static final byte WCDMA =2;
  public static final byte CDMA  =4;
  public static final byte LTE   =8;

  public byte ucRadioAccess;
  
  public GS6C() {
    super( ID );
  }

  public GS6C(byte _ucRadioAccess) {
    super( ID );
    ucRadioAccess = _ucRadioAccess;
  }

  public int serialize( ByteBuffer sb ) throws BufferOverflowException {
    sb.put( ucRadioAccess );
    return sb.position();
  }	
}
