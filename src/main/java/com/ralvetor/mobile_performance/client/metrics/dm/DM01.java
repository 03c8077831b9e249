/*
 * Reports a text description for an instance: a 2-byte instance number followed by the description
 * string.
 */
package com.ralvetor.mobile_performance.client.metrics.dm;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Instance description report metric.
 * 
 */
public class DM01 extends Metric {
  public static final int ID = idFromString("DM01");
  public short wInstance;
  public String szDescription;

  public DM01() {
    super(ID);
  }

  /**
   * Only the description is set here; wInstance stays 0 until a caller assigns the public field.
   */
  public DM01(String description) {
    super(ID);
    this.szDescription = description;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    out.putShort(wInstance);
    szStringOut(out, szDescription);
    return out.position();
  }
}
