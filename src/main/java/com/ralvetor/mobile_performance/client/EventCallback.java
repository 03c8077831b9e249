/*
 * Gives event listeners a base class whose helper turns an event's extra-data buffer into text;
 * subclasses implement onEvent.
 */
package com.ralvetor.mobile_performance.client;

import java.nio.ByteBuffer;

public abstract class EventCallback implements IEventCallback {

	  public static String extraDataToString(ByteBuffer extraData)
	  {
	    if( (extraData != null) && (extraData.hasRemaining()))
	    { 
	      byte[] stringDataBytes = new byte [extraData.remaining()];
	      // Reading moves the buffer's position to its limit, and the text uses the platform
	      // default charset.
	      extraData.get(stringDataBytes);
	      return new String(stringDataBytes);
	    }
	    else
	    {
	      return "";
	    }
	  }

	  public abstract void onEvent(int componentId, int eventId, ByteBuffer extraData);

}
