/*
 * Keeps three 16-bit identifiers and a base latitude and longitude in degrees times 10^6, and
 * writes them as a 14-byte metric. The 3GPP setters convert from quarter-seconds. isEqual compares
 * all five fields and copy overwrites all five.
 */
package com.ralvetor.mobile_performance.client.metrics.location;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class LC31 extends Metric
{
   public static final int ID    = idFromString("LC31");

   public short wSid;
   public short wNid;
   public short wBid;
   public int  lBaseLat;
   public int  lBaseLon;

   public LC31()
   {
      super(ID);
      clear();
   }

   public void clear()
   {
      wSid = 0;
      wNid = 0;
      wBid = 0;
      lBaseLat = 0;
      lBaseLon = 0;
   }

   /**
    * Integer.MAX_VALUE is stored unscaled. Other values are widened to long so that qseconds *
    * 10000 cannot overflow an int, then divided by 144, since one degree is 14400 quarter-seconds.
    * For example 14400 gives 1,000,000, and -1 gives -69 because the division truncates toward
    * zero.
    */
   public void setLatitude3GPP(int qseconds)
   {
      if (qseconds == Integer.MAX_VALUE)
      {
         lBaseLat = qseconds;
      }
      else
      {
         long temp = qseconds;

         // convert from quarter seconds to degrees * 10^6
         lBaseLat = (int)(((temp * 10000) / 144));
      }
   }

   /**
    * Same conversion as setLatitude3GPP: 180 degrees, which is 2,592,000 quarter-seconds, becomes
    * 180,000,000 and fits in an int.
    */
   public void setLongitude3GPP(int qseconds)
   {
      if (qseconds == Integer.MAX_VALUE)
      {
         lBaseLon = qseconds;
      }
      else
      {
         long temp = qseconds;

         // convert from quarter seconds to degrees * 10^6
         lBaseLon = (int)(((temp * 10000) / 144));
      }
   }

   public void setSid(short nSid)
   {
      wSid = nSid;
   }

   public void setNid(short nNid)
   {
      wNid = nNid;
   }

   public void setBid(short nBid)
   {
      wBid = nBid;
   }

   // return true if locations match, false otherwise
   public boolean isEqual(LC31 location)
   {
      // Throws NullPointerException when location is null.
      return ((wSid == location.wSid) &&
              (wNid == location.wNid) &&
              (wBid == location.wBid) &&
              (lBaseLat == location.lBaseLat) &&
              (lBaseLon == location.lBaseLon));
   }

   public void copy(LC31 location)
   {
      wSid = location.wSid;
      wNid = location.wNid;
      wBid = location.wBid;
      lBaseLat = location.lBaseLat;
      lBaseLon = location.lBaseLon;
   }

   @Override
   public int serialize(ByteBuffer out) throws BufferOverflowException
   {
      out.putShort(wSid);
      out.putShort(wNid);
      out.putShort(wBid);
      out.putInt(lBaseLat);
      out.putInt(lBaseLon);

      return out.position();
   }
}
