package com.ralvetor.mobile_performance.client.metrics.browser;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * URL report metric.
 * 
 */
public class AL15 extends Metric {
  public static final int ID = idFromString("AL15");
  public String sUrl;

  /**
   * Protected, so only subclasses or classes in this package can create it.
   */
  protected AL15() {
    super(ID);
  }

  /**
   * Requested URL.
   *
   * Format: [scheme]://[authority]/[resource]#[fragment]<br>
   *
   * [scheme] = web protocol.
   * [authority] = host + port.
   * [resource] = /path/.../filename;param
   * [fragment} = reference inside of resource.
   *
   * @param sUrl Requested URL.
   */
  protected AL15(String sUrl) {
    super(ID);
    this.sUrl = sUrl;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    // The URL string is the whole payload. The scheme, host and path are not checked or split
    // before writing.
    szStringOut(out, sUrl);
    return out.position();
  }
}
