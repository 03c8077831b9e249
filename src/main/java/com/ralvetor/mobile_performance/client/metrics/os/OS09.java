/*
 * Collects process records through addProcessInfo and writes them as a 4-byte header holding a
 * 16-bit count, followed by each record's fields and name. Records are written in insertion order
 * with no duplicate check, and clearAllProcesses empties the list so it can be filled again.
 */
package com.ralvetor.mobile_performance.client.metrics.os;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class OS09 extends Metric {
	public static final int ID = idFromString("OS09");
	
	private ArrayList<ProcessRecord> processList = new ArrayList<ProcessRecord>();
	
	public OS09() {
		super(ID);
	}

	public void clearAllProcesses() {
		processList.clear();
	}
	
	public void addProcessInfo( int id, int eTime, long eCpu, int mem, String name ) {
		ProcessRecord p = new ProcessRecord();
		p.dwProcessId = id;
		p.dwElapsedTime = eTime;
		p.qwElapsedCpu = eCpu;
		p.dwMemoryUsed = mem;
		p.szProcessName = name;
		
		processList.add(p);
	}
	
    /**
     * Each record writes 20 fixed bytes, three ints and a long, before its name.
     */
    private class ProcessRecord {
        int     dwProcessId;
        int     dwElapsedTime;
        long    qwElapsedCpu;
        int     dwMemoryUsed;
        String szProcessName;
    }
	
	@Override
	public int serialize( ByteBuffer buf ) throws BufferOverflowException {
		// the count is written as an unsigned 16-bit value, so at most 0xFFFF records go out
		int processCount = 0xFFFF;
		int count = processList.size();
		
		if( count < 0 ) {
			processCount = 0;
		} else if( count <= 0xFFFF ) {
			processCount = count;
		}
		
		// An empty list writes a count of 0, so the whole record is just this 4-byte header.
		buf.putShort((short) processCount);
		// A zero short follows, filling the header out to four bytes.
		buf.putShort((short) 0);
		
		for( int i=0; i<processCount; i++ ) {
			ProcessRecord p = processList.get(i);
			
			buf.putInt( p.dwProcessId );
			buf.putInt( p.dwElapsedTime );
			buf.putLong( p.qwElapsedCpu );
			buf.putInt( p.dwMemoryUsed );
			szStringOutPadToWord( buf, p.szProcessName );
		}
		
		return buf.position(); 
	}

}
