package com.ralvetor.mobile_performance.client.metrics.cache;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * Page Event report metric.
 * 
 */
public class AL35 extends Metric {
  /**
   * Computed once at class load; both constructors hand it to Metric.
   */
  public static final int ID = idFromString("AL35");
  public int dwPageId;
  public byte ucEvent;

  public AL35() {
    super(ID);
  }

  /**
   * Event identifier.
   * 
   * Valid values:<br>
   * AlConstants.IQ_BROWSER_EVENT_DATA_RCV_START - Start of loading<br>
   * AlConstants.IQ_BROWSER_EVENT_PAGE_RENDER_START - Start of rendering<br>
   * AlConstants.IQ_BROWSER_EVENT_DATA_RCV_FINISH - Completion of loading<br>
   * AlConstants.IQ_BROWSER_EVENT_PAGE_RENDER_FINISH - Completion of rendering<br>
   *
   * @param pageId  Page identifier.
   * @param event   Event identifier.
   * @see AL36
   * @see AlConstants
   */
  public AL35(int pageId, byte event) {
    super(ID);
    this.dwPageId = pageId;
    // Not range-checked; any byte is stored as given.
    this.ucEvent = event;
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    // Fixed 5-byte layout: 4-byte page ID, then the 1-byte event. Reordering these writes changes
    // the format.
    out.putInt(dwPageId);
    out.put(ucEvent);
    return out.position();
  }
}
