/*
 * Holds four 16-bit cell fields, set to -1 by the constructor through clear, and writes them as an
 * 8-byte metric in declaration order. isEqual compares all four fields and copy overwrites them.
 */
package com.ralvetor.mobile_performance.client.metrics.location;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class LC33 extends Metric
{
   public static final int ID    = idFromString("LC33");

   public short wMcc;
   public short wMnc;
   public short wCellId;
   public short wLac;

   public LC33()
   {
      super(ID);
      clear();
   }

   public void clear()
   {
      // In a short, -1 is the bit pattern 0xFFFF, which is what serialize writes for each cleared
      // field.
      wMcc        = -1;
      wMnc        = -1;
      wCellId        = -1;
      wLac        = -1;
   }

   // return true if locations match, false otherwise
   public boolean isEqual(LC33 location)
   {
      return ((wMcc == location.wMcc) &&
              (wMnc == location.wMnc) &&
              (wCellId == location.wCellId) &&
              (wLac == location.wLac));
   }

   public void copy(LC33 location)
   {
      wMcc = location.wMcc;
      wMnc = location.wMnc;
      wCellId = location.wCellId;
      wLac = location.wLac;
   }

   @Override
   public int serialize(ByteBuffer out) throws BufferOverflowException
   {
      out.putShort(wMcc);
      out.putShort(wMnc);
      out.putShort(wCellId);
      out.putShort(wLac);

      return out.position();
   }
}
