/*
 * Reports a status for an app URI along with two flag bytes. serialize does not follow the
 * constructor's argument order: it writes ucIsNormal, then ucIsReferring, then the 16-bit sStatus,
 * four fixed bytes, and the URI string last.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI05 extends Metric {
  public static final int ID = idFromString("UI05");

  public short  sStatus ;
  public byte   ucIsNormal ;
  public byte   ucIsReferring ;
  public String strAppURI ;

  public UI05() {
    super(ID);
  }

  public UI05(String _strAppURI,short _sStatus, byte _ucIsNormal, byte _ucIsReferring) {
    super(ID);
    strAppURI = _strAppURI ;
    sStatus = _sStatus ;
    ucIsNormal = _ucIsNormal ;
    ucIsReferring = _ucIsReferring ;
  }

  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    // The wire order is set only here; reordering the constructor's parameters has no effect on
    // the layout.
    os.put(ucIsNormal);
    os.put(ucIsReferring);
    os.putShort(sStatus);

    szStringOut(os, strAppURI);

    return os.position();
  }
}
