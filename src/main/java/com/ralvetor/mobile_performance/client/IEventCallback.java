package com.ralvetor.mobile_performance.client;

import java.nio.ByteBuffer;

/**
 * The details buffer is valid only during onEvent(), so copy anything needed before returning.
 */
public interface IEventCallback 
{
  /**
   * Callback for any event
   * 
   * @param pCompId
   *          Identifies the originator of the event.
   * @param pEventCode
   *          Event identifier.
   * @param details
   *          Extra data; this data is valid for the duration of the call and
   *          should not be referenced outside of it; clients should always
   *          check if data is available before accessing it. Not all clients
   *          would have a use for extra details, so it is ok to ignore this
   *          parameter.
   */

  public void onEvent(int pCompId, int pEventCode, ByteBuffer details);
}
