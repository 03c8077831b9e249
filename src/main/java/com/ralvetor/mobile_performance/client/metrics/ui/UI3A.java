/*
 * Carries eight storage sizes, code, data and cache on internal storage, then code, data, cache,
 * OBB and media on external storage, with an app count, and writes them to a ByteBuffer.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI3A extends Metric {
    public static final int ID = Metric.idFromString("UI3A");

    public long qwSizeCode;
    public long qwSizeData;
    public long qwSizeCache;
    public long qwSizeCodeExternal;
    public long qwSizeDataExternal;
    public long qwSizeCacheExternal;
    public long qwSizeObbExternal;
    public long qwSizeMediaExternal;
    public short wNumApp;

    public UI3A() 
    {
        super(ID);
    }

    /**
     * Writes 66 bytes, the eight longs in field order and then the 2-byte count, returning the
     * position after them.
     */
    @Override
    public int serialize(ByteBuffer out) throws BufferOverflowException {
        out.putLong(qwSizeCode);
        out.putLong(qwSizeData);
        out.putLong(qwSizeCache);
        out.putLong(qwSizeCodeExternal);
        out.putLong(qwSizeDataExternal);
        out.putLong(qwSizeCacheExternal);
        out.putLong(qwSizeObbExternal);
        out.putLong(qwSizeMediaExternal);
        out.putShort(wNumApp);
        return out.position();
    }
}
