/*
 * Parses hex strings into address bytes and reverses the byte order within each 4-byte group of
 * IPv4 or IPv6 addresses, in place.
 */
package com.ralvetor.mobile_performance.client;

public class IPAddressUtil 
{
  private static final int ADDRESS_RADIX = 16;
  private static final int HEX_DIGITS_PER_BYTE = 2;
  public static byte[] convertHexStringToByteArray(String inStrAddress)
  {
    // An odd trailing digit is dropped, and a non-hex pair makes parseInt throw. For example,
    // "0A000001" gives {0x0A, 0x00, 0x00, 0x01}.
    byte[] byteAddress = new byte[inStrAddress.length()/HEX_DIGITS_PER_BYTE];
    int bytePairStart = 0;
    for(int i=0; i<byteAddress.length; i++)
    {
      bytePairStart = i * HEX_DIGITS_PER_BYTE;
      byteAddress[i] = (byte) (Integer.parseInt(inStrAddress.substring(bytePairStart, bytePairStart + HEX_DIGITS_PER_BYTE), ADDRESS_RADIX));
    }
    return byteAddress;
  }

  /**
   * Needs at least 4 bytes; {1,2,3,4} becomes {4,3,2,1}.
   */
  public static void byteSwapIpv4Address(byte[] byteAddr)
  {
    swapBytes(byteAddr, 0, 3);
    swapBytes(byteAddr, 1, 2);
  }

  /**
   * Reverses each of the four 4-byte groups separately, so the array needs at least 16 bytes.
   */
  public static void byteSwapIpv6Address(byte[] byteAddr)
  {
    byteSwapIpv4Address(byteAddr);

    swapBytes(byteAddr, 4, 7);
    swapBytes(byteAddr, 5, 6);

    swapBytes(byteAddr, 8, 11);
    swapBytes(byteAddr, 9, 10);

    swapBytes(byteAddr, 12, 15);
    swapBytes(byteAddr, 13, 14);
  }

  private static void swapBytes(byte[] byteAddr, int start, int end)
  {
    byte temp = byteAddr[start];
    byteAddr[start] = byteAddr[end];
    byteAddr[end]   = temp;
  }
}
