/*
 * Collects process records (id, access count, name) and writes them as one list report; records
 * accumulate through addInfoRecord until clearAllProcesses empties the list, so an instance can be
 * reused.
 */
package com.ralvetor.mobile_performance.client.metrics.dm;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Process list report metric, max 64k items
 * 
 */
public class DM11 extends Metric {
  public static final int ID = idFromString("DM11");

  private ArrayList<InfoRecord> recordList;

  private class InfoRecord {
    int dwId;
    long qwAccessCount;
    String szName;
  }

  public DM11() {
    super(ID);
    this.recordList = new ArrayList<InfoRecord>();
  }

  public void clearAllProcesses() {
    this.recordList.clear();
  }

  public void addInfoRecord(int id, long accessCount, String name) {
    InfoRecord p = new InfoRecord();
    p.dwId = id;
    p.qwAccessCount = accessCount;
    p.szName = name;
    recordList.add(p);
  }

  @Override
  public int serialize(ByteBuffer out) throws BufferOverflowException {
    // The count is capped at 0xFFFF: with 70000 records only the first 65535 are written;
    // otherwise it equals the list size.
    int count = 0xFFFF;
    int listSize = recordList.size();
    if (listSize < 0) {
      count = 0;
    } else if (listSize <= 0xFFFF) {
      count = listSize;
    }
    // The count field is 16 bits and is followed by a zero 16-bit field before the records.
    out.putShort((short) count);
    out.putShort((short) 0);
    for (int i = 0; i < count; ++i) {
      InfoRecord p = recordList.get(i);
      out.putInt(p.dwId);
      out.putLong(p.qwAccessCount);
      szStringOutPadToWord(out, p.szName);
    }
    return out.position();
  }
}
