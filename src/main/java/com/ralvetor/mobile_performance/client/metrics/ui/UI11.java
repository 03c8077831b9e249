package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

//* User pen input event
public class UI11 extends Metric {
  public static final int ID = idFromString("UI11");

  public short wMaxScreenLocX ;	// Absolute Max Size of Screen (Pixels)
  public short wMaxScreenLocY ;
  public short wScreenLocX ;		// Current Pen Coordinates on Screen	(Pixels)
  public short wScreenLocY ;
  public int dwUserInputEventId ;
  public int 	dwErrorCode ;				// 0 = No Error else Error	specified by	vendor ID
  public int 	dwVendorDataLength ;	// Length of Vendor Data
  public byte  ucErrorLevel ;			//	Range 1	( best ) to	10 ( worst ) to evaluate user-input errors
  public byte  ucPenEvent ;			// Pen Event  based bySDK
  public byte[] ucVendorData;			// Vendor	unique data

  public UI11() {
    super(ID);
  }

  /**
   * Fixed 22-byte header: four 2-byte coordinates, three 4-byte ints and two single bytes. Vendor
   * data follows only when dwVendorDataLength is nonzero.
   */
  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {
    os.putShort(wMaxScreenLocX );
    os.putShort(wMaxScreenLocY	);
    os.putShort(wScreenLocX	 );
    os.putShort(wScreenLocY	 );
    os.putInt(dwUserInputEventId );
    os.putInt(dwErrorCode );
    os.putInt(dwVendorDataLength );
    os.put(ucErrorLevel );
    os.put(ucPenEvent	 );

    // The whole ucVendorData array is written, not dwVendorDataLength bytes of it, so the two must
    // agree. With a nonzero length, the array must be non-null.
    if ( dwVendorDataLength != 0 )
    {
      os.put(ucVendorData);
    }

    return os.position();
  }
}
