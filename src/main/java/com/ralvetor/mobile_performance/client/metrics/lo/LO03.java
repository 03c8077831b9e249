/*
 * Writes one log entry as three 16-bit values followed by its text through the inherited
 * szStringOut, returning the buffer position after it.
 */
package com.ralvetor.mobile_performance.client.metrics.lo;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class LO03 extends Metric
{
   public static final int ID    = idFromString("LO03");

   public short moduleId;
   public short fileId;
   public short lineNumber;
   public String logString;

   /**
    * Leaves the three shorts at 0 and logString null.
    */
   public LO03()
   {
      super(ID);
   }

   public LO03(String log)
   {
      super(ID);
      logString = log;
   }

   @Override
   public int serialize(ByteBuffer out) throws BufferOverflowException
   {
      out.putShort(moduleId);
      out.putShort(fileId);
      out.putShort(lineNumber);
      szStringOut(out, logString);

      return out.position();
   }
}
