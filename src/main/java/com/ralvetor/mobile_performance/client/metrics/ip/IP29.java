/*
 * Holds four 64-bit traffic counters and an interface name and writes them as one metric: 32 bytes
 * of counters, receive before transmit and bytes before packets, then the name. serialize returns
 * the buffer position afterwards.
 */
package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class IP29 extends Metric
{
   public static final int ID = idFromString("IP29");

   public long dlRxBytes      = 0;
   public long dlRxPackets    = 0;
   public long dlTxBytes      = 0;
   public long dlTxPackets    = 0;
   public String szIntfcName   = "";

   public IP29()
   {
      super(ID);
   }

   public void clear()
   {
      dlRxBytes      = 0;
      dlRxPackets    = 0;
      dlTxBytes      = 0;
      dlTxPackets    = 0;
      szIntfcName    = "";
   }

   /**
    * The name is ignored here, so a cleared record with only a name set still reports no data.
    */
   public boolean hasData()
   {
      return (dlRxBytes != 0) || (dlTxBytes != 0) || (dlRxPackets != 0) || (dlTxPackets != 0);
   }

   @Override
   public int serialize(ByteBuffer out) throws BufferOverflowException
   {
      out.putLong(dlRxBytes);
      out.putLong(dlRxPackets);
      out.putLong(dlTxBytes);
      out.putLong(dlTxPackets);
      szStringOut(out, szIntfcName);

      return out.position();
   }
}
