/*
 * Reports a page number held as a string, which callers can reset or replace between
 * serializations since the same instance is mutable.
 */
package com.ralvetor.mobile_performance.client.metrics.cache;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Page number report metric.
 * 
 */
public class AL3B extends Metric {
  public static final int ID = idFromString("AL3B");
  public String szNumber;

  public AL3B() {
    super(ID);
  }

  public void clear() {
    // Resets to an empty string rather than to the null the constructor leaves.
    this.szNumber = "";
  }

  public void setNumber(String number) {
    this.szNumber = number;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    szStringOut(out, szNumber);
    return out.position();
  }
}
