/*
 * Records one user key input as a 16-bit key code plus a one-byte event kind, under a Metric built
 * with the UI01 identifier. The short constants name the values a caller may place in wKeyCode,
 * and the byte constants name the down, up and held events for ucKeyEvent. Either create an empty
 * instance and set the public fields, or pass both values to the two-argument constructor.
 * serialize then writes the key code and then the event, three bytes in all.
 */
package com.ralvetor.mobile_performance.client.metrics.ui;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

/**
 * User key input ui
 */
public class UI01 extends Metric {
  // iQ key code types
  public static final short	IQ_KEY_NULL	      = 0;
  /**
   * Codes 0x01 to 0x7e follow the ASCII table, so a character's numeric value can be compared
   * directly with the matching constant; IQ_KEY_NULL (0) stands for no key.
   */
  public static final short	IQ_KEY_SOH	      = (short) 0x01;
  public static final short	IQ_KEY_STX	      = (short) 0x02;
  public static final short	IQ_KEY_ETX	      = (short) 0x03;
  public static final short	IQ_KEY_EOT	      = (short) 0x04;
  public static final short	IQ_KEY_ENQ	      = (short) 0x05;
  public static final short	IQ_KEY_ACK	      = (short) 0x06;
  public static final short	IQ_KEY_BEL	      = (short) 0x07;
  public static final short	IQ_KEY_BS	        = (short) 0x08;
  public static final short	IQ_KEY_TAB	      = (short) 0x09;
  public static final short	IQ_KEY_LF	        = (short) 0x0a;
  public static final short	IQ_KEY_VT	        = (short) 0x0b;
  public static final short	IQ_KEY_FF	        = (short) 0x0c;
  public static final short	IQ_KEY_CR	        = (short) 0x0d;
  public static final short	IQ_KEY_S0	        = (short) 0x0e;
  public static final short	IQ_KEY_S1	        = (short) 0x0f;
  public static final short	IQ_KEY_DLE	      = (short) 0x10;
  public static final short	IQ_KEY_DC1	      = (short) 0x11;
  public static final short	IQ_KEY_DC2	      = (short) 0x12;
  public static final short	IQ_KEY_DC3	      = (short) 0x13;
  public static final short	IQ_KEY_DC4	      = (short) 0x14;
  public static final short	IQ_KEY_NAK	      = (short) 0x15;
  public static final short	IQ_KEY_SYN	      = (short) 0x16;
  public static final short	IQ_KEY_ETB	      = (short) 0x17;
  public static final short	IQ_KEY_CAN	      = (short) 0x18;
  public static final short	IQ_KEY_EM	        = (short) 0x19;
  public static final short	IQ_KEY_SUB	      = (short) 0x1a;
  public static final short	IQ_KEY_ESC	      = (short) 0x1b;
  public static final short	IQ_KEY_FS	        = (short) 0x1c;
  public static final short	IQ_KEY_GS	        = (short) 0x1d;
  public static final short	IQ_KEY_RS	        = (short) 0x1e;
  public static final short	IQ_KEY_US	        = (short) 0x1f;
  public static final short	IQ_KEY_SPACE	    = (short) 0x20;
  public static final short	IQ_KEY_BANG	      = (short) 0x21;
  /**
   * AMPERSAND (0x26) is declared ahead of DOUBLEQUOTE (0x22), so declaration order is not numeric
   * order here; the values themselves do not repeat.
   */
  public static final short	IQ_KEY_AMPERSAND	= (short) 0x26;
  public static final short	IQ_KEY_DOUBLEQUOTE = (short) 0x22;
  public static final short	IQ_KEY_POUND	    = (short) 0x23;
  public static final short	IQ_KEY_DOLLARSIGN	= (short) 0x24;
  public static final short	IQ_KEY_PERCENT	  = (short) 0x25;
  public static final short	IQ_KEY_QUOTE	    = (short) 0x27;
  public static final short	IQ_KEY_LPAREN	    = (short) 0x28;
  public static final short	IQ_KEY_RPAREN	    = (short) 0x29;
  public static final short	IQ_KEY_STAR	      = (short) 0x2a;
  public static final short	IQ_KEY_PLUS	      = (short) 0x2b;
  public static final short	IQ_KEY_COMMA      = (short) 0x2c;
  public static final short	IQ_KEY_HYPHEN     = (short) 0x2d;
  public static final short	IQ_KEY_PERIOD     = (short) 0x2e;
  public static final short	IQ_KEY_SLASH	    = (short) 0x2f;
  public static final short	IQ_KEY_0	        = (short) 0x30;
  public static final short	IQ_KEY_1	        = (short) 0x31;
  public static final short	IQ_KEY_2	        = (short) 0x32;
  public static final short	IQ_KEY_3	        = (short) 0x33;
  public static final short	IQ_KEY_4	        = (short) 0x34;
  public static final short	IQ_KEY_5	        = (short) 0x35;
  public static final short	IQ_KEY_6	        = (short) 0x36;
  public static final short	IQ_KEY_7	        = (short) 0x37;
  public static final short	IQ_KEY_8	        = (short) 0x38;
  public static final short	IQ_KEY_9	        = (short) 0x39;
  public static final short	IQ_KEY_COLON	    = (short) 0x3a;
  public static final short	IQ_KEY_SEMICOLON	= (short) 0x3b;
  public static final short	IQ_KEY_LESSTHAN	= (short) 0x3c;
  public static final short	IQ_KEY_EQUALS	    = (short) 0x3d;
  public static final short	IQ_KEY_GREATERTHAN	= (short) 0x3e;
  public static final short	IQ_KEY_QUESTIONMARK = (short) 0x3f;
  public static final short	IQ_KEY_ATSIGN	    = (short) 0x40;
  /**
   * Only the uppercase letters 0x41 to 0x5a have constants; 0x61 to 0x7a are never named, so a
   * lowercase character value matches no IQ_KEY_ letter.
   */
  public static final short	IQ_KEY_A	        = (short) 0x41;
  public static final short	IQ_KEY_B	        = (short) 0x42;
  public static final short	IQ_KEY_C	        = (short) 0x43;
  public static final short	IQ_KEY_D	        = (short) 0x44;
  public static final short	IQ_KEY_E	        = (short) 0x45;
  public static final short	IQ_KEY_F	        = (short) 0x46;
  public static final short	IQ_KEY_G	        = (short) 0x47;
  public static final short	IQ_KEY_H	        = (short) 0x48;
  public static final short	IQ_KEY_I	        = (short) 0x49;
  public static final short	IQ_KEY_J	        = (short) 0x4a;
  public static final short	IQ_KEY_K	        = (short) 0x4b;
  public static final short	IQ_KEY_L	        = (short) 0x4c;
  public static final short	IQ_KEY_M	        = (short) 0x4d;
  public static final short	IQ_KEY_N	        = (short) 0x4e;
  public static final short	IQ_KEY_O	        = (short) 0x4f;
  public static final short	IQ_KEY_P	        = (short) 0x50;
  public static final short	IQ_KEY_Q	        = (short) 0x51;
  public static final short	IQ_KEY_R	        = (short) 0x52;
  public static final short	IQ_KEY_S	        = (short) 0x53;
  public static final short	IQ_KEY_T	        = (short) 0x54;
  public static final short	IQ_KEY_U	        = (short) 0x55;
  public static final short	IQ_KEY_V	        = (short) 0x56;
  public static final short	IQ_KEY_W	        = (short) 0x57;
  public static final short	IQ_KEY_X	        = (short) 0x58;
  public static final short	IQ_KEY_Y	        = (short) 0x59;
  public static final short	IQ_KEY_Z	        = (short) 0x5a;
  public static final short	IQ_KEY_LBRACKET	  = (short) 0x5b;
  public static final short	IQ_KEY_BACKSLASH	= (short) 0x5c;
  public static final short	IQ_KEY_RBRACKET	  = (short) 0x5d;
  public static final short	IQ_KEY_CARET	    = (short) 0x5e;
  public static final short	IQ_KEY_UNDERSCORE	= (short) 0x5f;
  public static final short	IQ_KEY_BACKQUOTE	= (short) 0x60;
  /**
   * The list jumps from BACKQUOTE 0x60 to LBRACE 0x7b, and 0x7f has no name either.
   */
  public static final short	IQ_KEY_LBRACE	    = (short) 0x7b;
  public static final short	IQ_KEY_VERTICALRULE	= (short) 0x7c;
  public static final short	IQ_KEY_RBRACE	    = (short) 0x7d;
  public static final short	IQ_KEY_TILDE	    = (short) 0x7e;
  /**
   * From 0x80 up the codes name device keys, not characters. Held in a short they stay positive:
   * (short)0x80 is 128, while the same cast to byte would give -128.
   */
  public static final short	IQ_KEY_POWER	    = (short) 0x80;
  public static final short	IQ_KEY_END	      = (short) 0x81;
  public static final short	IQ_KEY_TALK	      = (short) 0x82;
  public static final short	IQ_KEY_UP	        = (short) 0x84;
  public static final short	IQ_KEY_DOWN	      = (short) 0x85;
  public static final short	IQ_KEY_LEFT	      = (short) 0x86;
  public static final short	IQ_KEY_RIGHT	    = (short) 0x87;
  public static final short	IQ_KEY_MENU	      = (short) 0x88;
  public static final short	IQ_KEY_OK	        = (short) 0x89;
  public static final short	IQ_KEY_MENU_OK	  = (short) 0x8a;
  public static final short	IQ_KEY_SOFT_LEFT	= (short) 0x8b;
  public static final short	IQ_KEY_SOFT_RIGHT	= (short) 0x8c;
  /**
   * BACK takes 0x83, the slot between TALK 0x82 and UP 0x84, although it is declared after
   * SOFT_RIGHT.
   */
  public static final short	IQ_KEY_BACK	      = (short) 0x83;
  public static final short	IQ_KEY_HEADSET	  = (short) 0xa1;
  public static final short	IQ_KEY_SPEAKER =    (short) 0xa0;
  public static final short	IQ_KEY_PTT	      = (short) 0xa2;
  public static final short	IQ_KEY_MUTE	      = (short) 0x9e;
  public static final short	IQ_KEY_VOICE_MEMO	= (short) 0x9f;
  public static final short	IQ_KEY_VOLUME_UP	= (short) 0x9c;
  public static final short	IQ_KEY_VOLUME_DOWN = (short) 0x9d;
  public static final short	IQ_KEY_WEB_ACCESS	= (short) 0xab;
  public static final short	IQ_KEY_MESSAGE	  = (short) 0xad;
  public static final short	IQ_KEY_LOCATION	  = (short) 0xaf;
  public static final short	IQ_KEY_INFO	      = (short) 0xae;
  public static final short	IQ_KEY_CAMERA	    = (short) 0xac;
  public static final short	IQ_KEY_RECALL	    = (short) 0xbc;
  public static final short	IQ_KEY_SHIFT	    = (short) 0xbd;
  public static final short	IQ_KEY_STORE    =   (short) 0xbb;
  public static final short	IQ_KEY_GUARD	    = (short) 0xba;
  public static final short	IQ_KEY_META	      = (short) 0xbf;
  public static final short	IQ_KEY_ALT	      = (short) 0xbe;
  public static final short	IQ_KEY_CTRL	      = (short) 0xc0;
  public static final short	IQ_KEY_SYMBOL   =   (short) 0xc1;
  /**
   * Every named code fits in the low byte, so the high byte of wKeyCode is zero for each of them;
   * cast to short, 0xff is 255, not -1.
   */
  public static final short	IQ_MAX_KEY_CODE	  = (short) 0xff;

  // IQ event types
  public static final byte IQ_KEY_EVENT_DOWN	= (byte) 0x00;
  /**
   * ucKeyEvent values run 0, 1, 2; nothing stops a caller from storing another byte.
   */
  public static final byte IQ_KEY_EVENT_UP	= (byte) 0x01;
  public static final byte IQ_KEY_EVENT_HELD	= (byte) 0x02;

  /**
   * Computed once when the class loads from the four-character tag, shared by every instance and
   * passed to super by both constructors.
   */
  public static final int ID = idFromString("UI01");

  public short wKeyCode;   //two byte qual segnala che tasto è stato premuto
  public byte ucKeyEvent; //segnala che tipo di evento è stato innescato

  /**
   * Leaves both fields at 0, which equals IQ_KEY_NULL and IQ_KEY_EVENT_DOWN, so an instance
   * serialized without setting them reports a key-down of the null key.
   */
  public UI01(){
    super(ID);
  }

  /**
   * Stores both values unchecked; any short is accepted as a key code, including one with no named
   * constant.
   */
  public UI01
      (
          short wKeyCode,
          byte ucKeyEvent )
  {
    super(ID);
    this.wKeyCode = wKeyCode;
    this.ucKeyEvent = ucKeyEvent;
  }

  /**
   * Writes at the buffer's current position, in the buffer's byte order, and returns the absolute
   * position afterwards rather than the count written: from position 10 it returns 13. With fewer
   * than two bytes remaining, putShort throws and nothing is written; with exactly two, the key
   * code is written and the byte put then throws, leaving the position advanced by 2.
   */
  @Override
  public int serialize(ByteBuffer os) throws BufferOverflowException
  {
    os.putShort(wKeyCode);
    // The event byte follows the two key-code bytes; swapping these calls changes the layout.
    os.put(ucKeyEvent);

    return os.position();
  }
}
