/*
 * Describes a cell: access tech and band bytes plus optional RAC, RNC id, MCC, MNC, LAC and cell
 * id, each guarded by a bit in ucFieldValidity that its setter turns on. Setters and setRoaming
 * build that mask, clearData zeroes everything, dupe copies another instance field by field, and
 * compareTo tests whether two instances describe the same state. serialize writes every field
 * regardless of the mask, 14 bytes in fixed order.
 */
package com.ralvetor.mobile_performance.client.metrics.gs;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class GS46 extends Metric {

  public static final int ID = idFromString( "GS46" );

  /**
   * Bit map: 0x01 MCC, 0x02 MNC, 0x04 LAC, 0x08 cell id, 0x10 RAC, 0x20 RNC id, 0x80 roaming; no
   * method here sets 0x40.
   */
  public byte ucFieldValidity = (byte)0;
  public byte ucRAC;
  public byte ucAccessTech;
  public byte ucFreqBand;
  public short wMCC;
  public short wMNC;
  public short wLAC;
  public short wCellId;
  public short wRNCId;
  
  public GS46() {
    super( ID );
  }
  
  public GS46(byte accessTech, byte freqBand) {
    super( ID );
    ucAccessTech = accessTech;
    ucFreqBand   = freqBand;
  }

  public void dupe( GS46 gs46 ) {
    ucFieldValidity = gs46.ucFieldValidity;
    ucRAC           = gs46.ucRAC;
    ucAccessTech    = gs46.ucAccessTech;
    ucFreqBand      = gs46.ucFreqBand;
    wMCC            = gs46.wMCC;
    wMNC            = gs46.wMNC;
    wLAC            = gs46.wLAC;
    wCellId         = gs46.wCellId;
    wRNCId          = gs46.wRNCId;
  }

  // Optional fields are only compared when their validity bit is set
  public boolean compareTo( GS46 gs46 ) {
    if ( gs46==null )                         return false;
    // Comparing the whole mask also compares the roaming bit and which fields are present, so the
    // guarded checks below need only this side's mask. Example: masks both 0x03 with equal MCC and
    // MNC but different wLAC still compare equal, because bit 0x04 is clear.
    if ( ucFieldValidity !=                    gs46.ucFieldValidity) return false;
    if ( ucAccessTech    !=                    gs46.ucAccessTech) return false;
    if ( ucFreqBand      !=                    gs46.ucFreqBand) return false;
    if ( ((ucFieldValidity&0x10)!=0) && (ucRAC!=gs46.ucRAC))  return false;
    if ( ((ucFieldValidity&0x20)!=0) && (wRNCId!=gs46.wRNCId))  return false;
    if ( ((ucFieldValidity    &1)!=0) && (wMCC!=gs46.wMCC)) return false;
    if ( ((ucFieldValidity    &2)!=0) && (wMNC!=gs46.wMNC)) return false;
    if ( ((ucFieldValidity    &4)!=0) && (wLAC!=gs46.wLAC)) return false;
    if ( ((ucFieldValidity    &8)!=0) && (wCellId!=gs46.wCellId)) return false;
    return true;
  }

  public void setRAC(byte RAC ) {
    ucFieldValidity |= 0x10;
    ucRAC = RAC;
  }

  /**
   * The byte argument is sign-extended into the short wRNCId, so a byte of 0xFF is stored as -1.
   */
  public void setRNCId(byte RNCId ) {
    ucFieldValidity |= 0x20;
    wRNCId = RNCId;
  }
  
  public void setMCC(short MCC ) {
    ucFieldValidity |= 0x01;
    wMCC = MCC;
  }

  public void setMNC(short MNC ) {
    ucFieldValidity |= 0x02;
    wMNC = MNC;
  }

  public void setLAC(short LAC ) {
    ucFieldValidity |= 0x04;
    wLAC = LAC;
  }
  
  public void setCellId(short CellId ) {
    ucFieldValidity |= 0x08;
    wCellId = CellId;
  }

  /**
   * Touches only bit 0x80, and any nonzero argument sets it; with that bit set, ucFieldValidity
   * reads as negative as a signed byte.
   */
  public void setRoaming( byte Roaming ) {
    if (Roaming == 0) {
      ucFieldValidity &= ~0x80;
    } else {
      ucFieldValidity |= 0x80;
    }
  }

  
  public void clearData() {
    ucFieldValidity = (byte)0;
    ucRAC = 0;
    ucAccessTech = 0;
    ucFreqBand = 0;
    wMCC = 0;
    wMNC = 0;
    wCellId = 0;
    wLAC = 0;
    wRNCId = 0;
  }
  
  /**
   * Unset fields are still written with whatever they hold, such as 0 after clearData; layout is
   * four single bytes then five shorts, 14 bytes.
   */
  public int serialize( ByteBuffer sb ) throws BufferOverflowException {
    sb.put( ucFieldValidity );
    sb.put( ucRAC );
    sb.put( ucAccessTech );
    sb.put( ucFreqBand );
    sb.putShort( wMCC );
    sb.putShort( wMNC );
    sb.putShort( wLAC );
    sb.putShort( wCellId );
    sb.putShort( wRNCId );

    return sb.position();
  }
}
