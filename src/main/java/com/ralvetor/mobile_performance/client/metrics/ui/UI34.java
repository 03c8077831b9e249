package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI34 extends Metric {
  public static final int ID = idFromString("UI34");

  public int 	dwSizeCode ;	//	Aggregated app code size over installed apps
  public int 	dwSizeData ;	//	Current RAM occupied by app
  public int 	dwSizeCache ;			//	Aggregated cache memory size (net of data memory)
  public short 	wNumApp ;				//	Number of run-time apps

  public UI34() {
    super(ID);
  }

  /**
   * Fixed 14-byte payload: three 4-byte sizes in code, data, cache order, then the 2-byte app
   * count. wNumApp is a Java short, so counts above 32767 wrap.
   */
  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException {

    os.putInt(dwSizeCode);
    os.putInt(dwSizeData);
    os.putInt(dwSizeCache);
    os.putShort(wNumApp);

    return os.position();
  }
}
