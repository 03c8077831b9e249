/*
 * Records the routes of one named network interface and writes them as one binary metric. addRoute
 * checks each route's address lengths against its IP version and stores it in a set. serialize
 * writes a count header, then each route through InterfaceRoute.serialize, then the name.
 * Addresses pass through PrivacyTreatment.applyPolicy, keyed by ID, only when they are written.
 */
package com.ralvetor.mobile_performance.client.metrics.ip;

import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;

public class IP27 extends Metric
{
   public static final int  ID                   = idFromString("IP27");
   public static final byte IP_VER_UNKNOWN       = 0;
   public static final byte IP_VER_IPV4          = 1;
   public static final byte IP_VER_IPV6          = 2;
   public static final int  IPV4_ADDR_LENGTH     = 4;
   public static final int  IPV6_ADDR_LENGTH     = 16;
   private static final byte RESERVED             = 0;

   private String szIntfcName = "";
   /**
    * InterfaceRoute keeps Object's equals and hashCode, so the set compares by identity: routes
    * with equal values are all kept, and serialize need not visit them in the order addRoute
    * stored them.
    */
   private Set<InterfaceRoute> intfcAddrs = new HashSet<InterfaceRoute>();

   /**
    * Stores the caller's arrays by reference, so changes the caller makes before serialize are
    * what get written.
    */
   private static class InterfaceRoute
   {
      private int  lMetric       = 0;
      private byte ucIpVer       = 0;
      private byte[] destIpAddr  = null;
      private byte[] destIpMask  = null;
      private byte[] destIpGateway = null;

      public InterfaceRoute(int metric, byte ipVer, byte[] ipAddr, byte[] ipMask, byte[] ipGateway)
      {
         lMetric      = metric;
         ucIpVer      = ipVer;
         destIpAddr    = ipAddr;
         destIpMask    = ipMask;
         destIpGateway = ipGateway;
      }

      /**
       * Writes the 4-byte metric, three zero bytes and the version byte. Only a known version adds
       * address, mask and gateway, which is why addRoute leaves the arrays unchecked for
       * IP_VER_UNKNOWN.
       */
      public void serialize(ByteBuffer out) throws BufferOverflowException
      {
         out.putInt(lMetric);
         out.put(RESERVED);
         out.put(RESERVED);
         out.put(RESERVED);

         out.put(ucIpVer);
         if (ucIpVer != IP_VER_UNKNOWN)
         {
            out.put(PrivacyTreatment.applyPolicy(ID, destIpAddr));
            out.put(PrivacyTreatment.applyPolicy(ID, destIpMask));
            out.put(PrivacyTreatment.applyPolicy(ID, destIpGateway));
         }
      }
   }

   public IP27(String name)
   {
      super(ID);
      szIntfcName = name;
   }

   /**
    * Throws IllegalArgumentException, storing nothing, for an unlisted version or when any array's
    * length differs from the version's: 4 bytes for IPv4, 16 for IPv6. With a known version a null
    * array throws NullPointerException; IP_VER_UNKNOWN accepts null or any length.
    */
   public void addRoute(int metric, byte ipVer, byte[] ipAddr, byte[] ipMask, byte[] ipGateway)
   {
      switch (ipVer)
      {
         case IP_VER_IPV4:
            if (ipAddr.length != IPV4_ADDR_LENGTH)
               throw new IllegalArgumentException("ipVer must have a length of " +
                                                  IPV4_ADDR_LENGTH + " for ipVer = IP_VER_IPV4 (" + IP_VER_IPV4 + ")");
            if (ipMask.length != IPV4_ADDR_LENGTH)
               throw new IllegalArgumentException("ipMask must have a length of " +
                                                  IPV4_ADDR_LENGTH + " for ipVer = IP_VER_IPV4 (" + IP_VER_IPV4 + ")");
            if (ipGateway.length != IPV4_ADDR_LENGTH)
               throw new IllegalArgumentException("ipGateway must have a length of " +
                                                  IPV4_ADDR_LENGTH + " for ipVer = IP_VER_IPV4 (" + IP_VER_IPV4 + ")");
            break;

         case IP_VER_IPV6:
            if (ipAddr.length != IPV6_ADDR_LENGTH)
               throw new IllegalArgumentException("ipVer must have a length of " +
                                                  IPV6_ADDR_LENGTH + " for ipVer = IP_VER_IPV6 (" + IP_VER_IPV6 + ")");
            if (ipMask.length != IPV6_ADDR_LENGTH)
               throw new IllegalArgumentException("ipMask must have a length of " +
                                                  IPV6_ADDR_LENGTH + " for ipVer = IP_VER_IPV6 (" + IP_VER_IPV6 + ")");
            if (ipGateway.length != IPV6_ADDR_LENGTH)
               throw new IllegalArgumentException("ipGateway must have a length of " +
                                                  IPV6_ADDR_LENGTH + " for ipVer = IP_VER_IPV6 (" + IP_VER_IPV6 + ")");
            break;

         case IP_VER_UNKNOWN:
            break;

         default:
           throw new IllegalArgumentException("ipVer must be IP_VER_UNKNWOWN (" + IP_VER_UNKNOWN +
                                              "), IP_VER_IPV4 (" + IP_VER_IPV4 + ") or IP_VER_IPV6 (" +
                                               IP_VER_IPV6 + ")");
      }

      intfcAddrs.add(new InterfaceRoute(metric, ipVer, ipAddr, ipMask, ipGateway));
   }

   /**
    * The header is a 16-bit count, keeping only the low 16 bits of the set size, plus two zero
    * bytes. The return value is the buffer's position afterwards, which is this record's length
    * only if writing began at 0.
    */
   @Override
   public int serialize(ByteBuffer out) throws BufferOverflowException
   {
      out.putShort((short)intfcAddrs.size());
      out.put(RESERVED);
      out.put(RESERVED);

      for (InterfaceRoute route : intfcAddrs)
         route.serialize(out);

      szStringOut(out, szIntfcName);

      return out.position();
   }
}
