/*
 * Holds two 16-bit codes, a 32-bit cell id and two more 16-bit fields, and writes them as a
 * 12-byte metric in that order. The constructor calls clear, so a new record holds -1 in every
 * field. isEqual compares all five fields and copy overwrites them.
 */
package com.ralvetor.mobile_performance.client.metrics.location;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class LC32 extends Metric
{
   public static final int ID    = idFromString("LC32");

   public short wMcc;
   public short wMnc;
   public int dwCellId;
   public short wPhysicalCellId;
   public short wTac;

   public LC32()
   {
      super(ID);
      clear();
   }

   public void clear()
   {
      wMcc              = -1;
      wMnc              = -1;
      dwCellId              = -1;
      wPhysicalCellId   = -1;
      wTac              = -1;
   }

   // return true if locations match, false otherwise
   public boolean isEqual(LC32 location)
   {
      // A null argument throws NullPointerException; two cleared records compare equal.
      return ((wMcc == location.wMcc) &&
              (wMnc == location.wMnc) &&
              (dwCellId == location.dwCellId) &&
              (wPhysicalCellId == location.wPhysicalCellId) &&
              (wTac == location.wTac));
   }

   public void copy(LC32 location)
   {
      wMcc = location.wMcc;
      wMnc = location.wMnc;
      dwCellId = location.dwCellId;
      wPhysicalCellId = location.wPhysicalCellId;
      wTac = location.wTac;
   }

   @Override
   public int serialize(ByteBuffer out) throws BufferOverflowException
   {
      out.putShort(wMcc);
      out.putShort(wMnc);
      out.putInt(dwCellId);
      out.putShort(wPhysicalCellId);
      out.putShort(wTac);

      return out.position();
   }
}
