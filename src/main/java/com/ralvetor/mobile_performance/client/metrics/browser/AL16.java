package com.ralvetor.mobile_performance.client.metrics.browser;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Browser event report metric.
 * 
 */
public class AL16 extends Metric {
  /**
   * Computed once at class load; both constructors hand it to Metric.
   */
  public static final int ID = idFromString("AL16");
  public byte ucEvent;

  public AL16() {
    super(ID);
  }

  /**
   * Event identifier.
   *
   * Valid values:<br>
   * BrowserConstants.IQ_BROWSER_EVENT_DATA_RCV_START - Start of loading<br>
   * BrowserConstants.IQ_BROWSER_EVENT_PAGE_RENDER_START - Start of rendering<br>
   * BrowserConstants.IQ_BROWSER_EVENT_DATA_RCV_FINISH - Completion of loading<br>
   * BrowserConstants.IQ_BROWSER_EVENT_PAGE_RENDER_FINISH - Completion of rendering<br>
   *
   * @param ucEvent Event identifier.
   * @see AL17
   * @see BrowserConstants
   */
  public AL16(byte ucEvent) {
    super(ID);
    // Not range-checked against the BrowserConstants events; any byte is stored as given.
    this.ucEvent = ucEvent;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    // One-byte payload; the return is the buffer position, not 1.
    out.put(ucEvent);
    return out.position();
  }
}
