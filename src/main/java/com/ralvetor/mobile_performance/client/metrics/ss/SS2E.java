/*
 * Records the Android API level as a 16-bit short and writes it to the buffer in the buffer's
 * current byte order.
 */
package com.ralvetor.mobile_performance.client.metrics.ss;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/* -----------------------------------------------------------------------------
  Metric - Android API Level
  ----------------------------------------------------------------------------- */
public class SS2E extends Metric {
   public static final int ID = Metric.idFromString("SS2E");

   // General Definitions
   public short wAndroidAPILevel;

    public SS2E() {
        super(ID);
    }

   /**
    * Writes exactly two bytes, so a buffer starting at position 10 returns 12.
    */
   @Override
    public int serialize( ByteBuffer buf ) throws BufferOverflowException {
      buf.putShort( wAndroidAPILevel );
      return buf.position();
   }
}
