/*
 * Writes a single status byte, meant to hold one of the four constants, as a one-byte metric.
 * clear, which the constructor also runs, resets it to UNAVAILABLE.
 */
package com.ralvetor.mobile_performance.client.metrics.location;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class LC34 extends Metric
{
   public static final int ID    = idFromString("LC34");
   public static final byte UNAVAILABLE         = 0;
   public static final byte STARTING            = 1;
   public static final byte IN_PROGRESS         = 2;
   public static final byte MOTION_DETECTED     = 3;

   /**
    * Not range-checked: any byte value assigned directly is written as is.
    */
   public byte ucResult;

   public LC34()
   {
      super(ID);
      clear();
   }

   public void clear()
   {
      ucResult = UNAVAILABLE;
   }

   @Override
   public int serialize(ByteBuffer out) throws BufferOverflowException
   {
      out.put(ucResult);

      return out.position();
   }
}
