/*
 * Carries CPU time, peak memory and process count for one run, keyed by both an install ID and a
 * run ID, and writes them to a ByteBuffer; the copy constructor takes all five fields.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class UI46 extends Metric {
    public static final int ID = Metric.idFromString("UI46");
    public long qwInstAppID;
    public int dwRunAppID;
    public int dwElapsedCpu;
    public int dwMaxMemoryUsed;
    public short wRunProcesses;

    public UI46() 
    {
       super(ID);
    }

    public UI46(UI46 o)
    {
        super(ID);
        this.qwInstAppID=o.qwInstAppID;
        this.dwRunAppID=o.dwRunAppID;
        this.dwElapsedCpu=o.dwElapsedCpu;
        this.dwMaxMemoryUsed=o.dwMaxMemoryUsed;
        this.wRunProcesses=o.wRunProcesses;
    }

    /**
     * Writes 22 bytes: the 8-byte install ID, three ints and the 2-byte process count.
     */
    @Override
    public int serialize(ByteBuffer out) throws BufferOverflowException 
    {
        out.putLong(qwInstAppID);
        out.putInt(dwRunAppID);
        out.putInt(dwElapsedCpu);
        out.putInt(dwMaxMemoryUsed);
        out.putShort(wRunProcesses);
        return out.position();
    }
}
