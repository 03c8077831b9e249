/*
 * Records an app type and URI: set the public fields or use the two-argument constructor, then
 * serialize writes one type byte followed by the URI string and returns the buffer's new position.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI04 extends Metric {
  public static final int ID = idFromString("UI04");

  public byte   ucAppType ;
  public String strAppURI ;

  public UI04() {
    super(ID);
  }

  public UI04(byte _ucAppType, String _strAppURI) {
    super(ID);
    this.ucAppType = _ucAppType ;
    this.strAppURI = _strAppURI ;
  }
  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.put(ucAppType );

    szStringOut(os,strAppURI);

    return os.position();
  }
}
