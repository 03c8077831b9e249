/*
 * Holds a context id, an error code, a termination code and an initiator byte, alongside a table
 * of short reason codes. serialize writes the context id (4 bytes), the termination code (2 bytes)
 * and the initiator (1 byte), seven bytes in all, in the buffer's byte order, then returns the
 * buffer position.
 */
package com.ralvetor.mobile_performance.client.metrics.gs;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class GS18 extends Metric {

  public static final int ID = idFromString( "GS18" );
  
  /**
   * Reason codes run consecutively from 301 to 339, then jump to 343; 340 to 342 have no constant
   * here. All of them lie far inside a signed short's maximum of 32767.
   */
  public static final short IQ_ANDROID_REASON_UNKNOWN = 301;
  public static final short IQ_ANDROID_REASON_RADIO_TURNED_OFF = 302;
  public static final short IQ_ANDROID_REASON_UNKNOWN_PDP_DISCONNECT = 303;
  public static final short IQ_ANDROID_REASON_UNKNOWN_DATA_ERROR = 304;
  public static final short IQ_ANDROID_REASON_ROAMING_ON = 305;
  public static final short IQ_ANDROID_REASON_ROAMING_OFF = 306;
  public static final short IQ_ANDROID_REASON_DATA_DISABLED = 307;
  public static final short IQ_ANDROID_REASON_DATA_ENABLED = 308;
  public static final short IQ_ANDROID_REASON_GPRS_ATTACHED= 309;
  public static final short IQ_ANDROID_REASON_GPRS_DETACHED = 310;
  public static final short IQ_ANDROID_REASON_CDMA_DATA_ATTACHED= 311;
  public static final short IQ_ANDROID_REASON_CDMA_DATA_DETACHED = 312;
  public static final short IQ_ANDROID_REASON_APN_CHANGED = 313;
  public static final short IQ_ANDROID_REASON_APN_SWITCHED = 314;
  public static final short IQ_ANDROID_REASON_APN_FAILED = 315;
  public static final short IQ_ANDROID_REASON_RESTORE_DEFAULT_APN = 316;
  public static final short IQ_ANDROID_REASON_PDP_RESET = 317;
  public static final short IQ_ANDROID_REASON_VOICE_CALL_ENDED = 318;
  public static final short IQ_ANDROID_REASON_VOICE_CALL_STARTED = 319;
  public static final short IQ_ANDROID_REASON_PS_RESTRICT_ENABLED = 320;
  public static final short IQ_ANDROID_REASON_PS_RESTRICT_DISABLED = 321;
  public static final short IQ_ANDROID_REASON_SIM_LOADED = 322;
  public static final short IQ_ANDROID_REASON_APN_TYPE_DISABLED = 323;
  public static final short IQ_ANDROID_REASON_APN_TYPE_ENABLED = 324;
  public static final short IQ_ANDROID_REASON_MASTER_DATA_DISABLED = 325;
  public static final short IQ_ANDROID_REASON_MASTER_DATA_ENABLED = 326;
  public static final short IQ_ANDROID_REASON_ICC_RECORDS_LOADED = 327;
  public static final short IQ_ANDROID_REASON_CDMA_OTA_PROVISIONING = 328;
  public static final short IQ_ANDROID_REASON_DEFAULT_DATA_DISABLED = 329;
  public static final short IQ_ANDROID_REASON_DEFAULT_DATA_ENABLED = 330;
  public static final short IQ_ANDROID_REASON_RADIO_ON = 331;
  public static final short IQ_ANDROID_REASON_RADIO_OFF = 332;
  public static final short IQ_ANDROID_REASON_RADIO_TECH_CHANGED = 333;
  public static final short IQ_ANDROID_REASON_NETWORK_OR_MODEM_DISCONNECT = 334;
  public static final short IQ_ANDROID_REASON_DATA_NETWORK_ATTACHED = 335;
  public static final short IQ_ANDROID_REASON_DATA_NETWORK_DETACHED = 336;
  public static final short IQ_ANDROID_REASON_DATA_PROFILE_DB_CHANGED = 337;
  public static final short IQ_ANDROID_REASON_CDMA_SUBSCRIPTION_SOURCE_CHANGED = 338;
  public static final short IQ_ANDROID_REASON_TETHERED_MODE_CHANGED = 339;
  public static final short IQ_ANDROID_REASON_DATA_CONNECTION_PROPERTY_CHANGED = 343;

  public int dwContextId;
  public int dwErrCode;
  /**
   * Written with putShort, so it carries values from -32768 to 32767, enough for codes such as 301
   * that a single byte cannot hold.
   */
  public short wTermCode;
  /**
   * Written as one signed byte, so only -128 to 127 survive; larger ints cast into it lose their
   * high bits.
   */
  public byte ucInitiator;
  
  public GS18() {
    super( ID );
  }
  
  public GS18( int contextId, int errCode, short termCode, byte initiator ) {
    super( ID );
    dwContextId = contextId;
    dwErrCode = errCode;
    wTermCode = termCode;
    ucInitiator = initiator;
  }
  
  /**
   * Needs seven bytes remaining; with fewer, BufferOverflowException is thrown partway through and
   * earlier puts stay in the buffer.
   */
  public int serialize( ByteBuffer sb ) throws BufferOverflowException {
    sb.putInt( dwContextId );
    sb.putShort( wTermCode );
    sb.put( ucInitiator );
    // Absolute position, not length: starting at position 10, the three puts leave the buffer at
    // 17 and that is returned.
    return sb.position();
  }
}
