/*
 * Writes one log record: a 4-byte metric value, a one-byte importance and an information string,
 * returning the buffer position afterwards.
 */
package com.ralvetor.mobile_performance.client.metrics.lo;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class LO11 extends Metric
{
   public static final int ID                   = idFromString("LO11");
   public static final byte IMPORTANCE_FATAL       = 0;
   public static final byte IMPORTANCE_DANGEROUS    = 60;
   public static final byte IMPORTANCE_ERROR      = 120;
   /**
    * Java bytes are signed, so 180 is stored as 180 - 256 = -76 and 255 as -1; the byte written
    * reads as 180 or 255 when treated as unsigned.
    */
   public static final byte IMPORTANCE_UNEXPECTED   = -76; // 180
   public static final byte IMPORTANCE_DIAGNOSTIC   = -1;  // 255

   /**
    * Lower numbers mean higher importance: the maximum is 0 and the minimum is the all-ones byte.
    */
   public static final byte IMPORTANCE_MAX       = IMPORTANCE_FATAL;
   public static final byte IMPORTANCE_MIN       = IMPORTANCE_DIAGNOSTIC;

   public int mMetric;
   public byte mImportance;
   public String mInformation;

   public LO11()
   {
      super(ID);

      mMetric = 0;
      mImportance = IMPORTANCE_DIAGNOSTIC;
      mInformation = "";
   }

   public LO11(int metric, byte impo, String info)
   {
      super(ID);

      mMetric = metric;
      mImportance = impo;
      mInformation = info;
   }

   @Override
   public int serialize(ByteBuffer out) throws BufferOverflowException
   {
      out.putInt(mMetric);
      out.put(mImportance);
      szStringOut(out, mInformation);

      return out.position();
   }
}
