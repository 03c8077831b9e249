/*
 * Collects byte codes for call states, network service states, frequency bands, access
 * technologies, RRC states, PDP initiator types, radio service states, radio modes and SM cause
 * codes. As interface fields they are implicitly static and final, and any class implementing the
 * interface can use them unqualified. Several groups reuse the same numbers, so a stored byte
 * names a constant only when read against the group it came from.
 */
package com.ralvetor.mobile_performance.client.metrics.gs;

public interface GsConstants {
/* CALL STATE CONSTANTS */
  public static final byte IQ_CALL_STATE_UNKNOWN= 0;
  /**
   * Call state values are 0, 1, 3, 4, 5 and 8; 2, 6 and 7 have no name here, so a byte holding one
   * of them matches none of these constants.
   */
  public static final byte IQ_CALL_STATE_IDLE= 1;
  public static final byte IQ_CALL_STATE_ATTEMPTING= 3;
  public static final byte IQ_CALL_STATE_ESTABLISHED= 4;
  public static final byte IQ_CALL_STATE_CONNECTED= 5;
  public static final byte IQ_CALL_STATE_HELD= 8;

  /**
   * Network service states run 0 to 4 without gaps.
   */
  public static final byte IQ_NETWORK_SVC_STATE_NONE = 0;
  public static final byte IQ_NETWORK_SVC_STATE_EMERGENCY = 1;
  public static final byte IQ_NETWORK_SVC_STATE_HOME = 2;
  public static final byte IQ_NETWORK_SVC_STATE_HOME_EQUIV = 3;
  public static final byte IQ_NETWORK_SVC_STATE_ROAM = 4;

  /**
   * Codes 0 to 13 are the GSM-family bands and 14 to 24 the UTRA FDD bands after them, forming one
   * gapless 0..24 range.
   */
  public static final byte IQ_BAND_INFO_T_GSM_380 =0;
  public static final byte IQ_BAND_INFO_T_GSM_410 =1;
  public static final byte IQ_BAND_INFO_GSM_450  =2;
  public static final byte IQ_BAND_INFO_GSM_480  =3;
  public static final byte IQ_BAND_INFO_GSM_710  =4;
  public static final byte IQ_BAND_INFO_GSM_750  =5;
  public static final byte IQ_BAND_INFO_T_GSM_810 =6;
  public static final byte IQ_BAND_INFO_GSM_850  =7;
  public static final byte IQ_BAND_INFO_P_GSM_900 =8;
  public static final byte IQ_BAND_INFO_E_GSM_900 =9;
  public static final byte IQ_BAND_INFO_R_GSM_900 =10;
  public static final byte IQ_BAND_INFO_T_GSM_900 =11;
  public static final byte IQ_BAND_INFO_DCS_1800  =12;
  public static final byte IQ_BAND_INFO_PCS_1900  =13;
  //UTRA
  public static final byte IQ_BAND_INFO_UTRA_FDD_I  =14;
  public static final byte IQ_BAND_INFO_UTRA_FDD_II =15;
  public static final byte IQ_BAND_INFO_UTRA_FDD_III=16;
  public static final byte IQ_BAND_INFO_UTRA_FDD_IV =17;
  public static final byte IQ_BAND_INFO_UTRA_FDD_V  =18;
  public static final byte IQ_BAND_INFO_UTRA_FDD_VI =19;
  public static final byte IQ_BAND_INFO_UTRA_FDD_VII=20;
  public static final byte IQ_BAND_INFO_UTRA_FDD_VIII=21;
  public static final byte IQ_BAND_INFO_UTRA_FDD_IX=22;
  public static final byte IQ_BAND_INFO_UTRA_FDD_X  =23;
  public static final byte IQ_BAND_INFO_UTRA_FDD_XI =24;

  /**
   * -1 as a byte is 0xFF, outside the 0..24 band range, so it never collides with a band code.
   */
  public static final byte IQ_BAND_INFO_NOT_AVAILABLE = (byte)-1;

  /*
   * Access Technology
   */
  public static final byte IQ_ACCESS_TECH_UNKNOWN = (byte)0;
  /**
   * GSM, GPRS, EDGE and GERAN all share 1, and UMTS, UTRAN and HSPA all share 2, so a stored
   * access-tech byte tells only these two families apart, not the individual names.
   */
  public static final byte IQ_ACCESS_TECH_GSM = (byte)1;
  public static final byte IQ_ACCESS_TECH_GPRS = (byte)1;
  public static final byte IQ_ACCESS_TECH_EDGE = (byte)1;
  public static final byte IQ_ACCESS_TECH_GERAN = (byte)1;
  public static final byte IQ_ACCESS_TECH_UMTS = (byte)2;
  public static final byte IQ_ACCESS_TECH_UTRAN = (byte)2;
  public static final byte IQ_ACCESS_TECH_HSPA = (byte)2;
  /**
   * NONE is -1 (0xFF) and stays distinct from UNKNOWN, which is 0.
   */
  public static final byte IQ_ACCESS_TECH_NONE = (byte)-1;

  /*
   * RRC State ID
   */
  public static final byte IQ_RRC_STATE_TYPE_IDLE = 0;
  /**
   * RRC states run 0 to 4 without gaps.
   */
  public static final byte IQ_RRC_STATE_URA_PCH = 1;
  public static final byte IQ_RRC_STATE_CELL_PCH = 2;
  public static final byte IQ_RRC_STATE_CELL_FACH = 3;
  public static final byte IQ_RRC_STATE_CELL_DCH = 4;

  /*
   * Initiator Type
   */
  public static final byte IQ_PDP_PRIMARY = 0;
  /**
   * IQ_PDP_PRIMARY and IQ_PDP_NETWORK_INITATED are both 0, so an initiator byte of 0 reads as
   * either name; UE-initiated is 1 and secondary is 2.
   */
  public static final byte IQ_PDP_UE_INITATED = 1;
  public static final byte IQ_PDP_NETWORK_INITATED = 0;
  public static final byte IQ_PDP_SECONDARY = 2;

  /*
   * Service State Code for RadioSvc and NetworkSvc
   */
  public static final byte IQ_RADIO_SVC_STATE_UNKNOWN=0;
  /**
   * Radio service states run 0 to 6 without gaps, with 4, 5 and 6 naming the 2G, 3G and 4G states.
   */
  public static final byte IQ_RADIO_SVC_STATE_OFF=1;
  public static final byte IQ_RADIO_SVC_STATE_SEARCHING=2;
  public static final byte IQ_RADIO_SVC_STATE_NO_SERVICE=3;
  public static final byte IQ_RADIO_SVC_STATE_2G=4;
  public static final byte IQ_RADIO_SVC_STATE_3G=5;
  public static final byte IQ_RADIO_SVC_STATE_4G=6;

  /*
   * RADIO MODE CONSTANTS
   */
  public static final byte IQ_RADIO_MODE_NONE= 0;
  /**
   * Radio modes run 0 to 11 without gaps.
   */
  public static final byte IQ_RADIO_MODE_GSM= 1;
  public static final byte IQ_RADIO_MODE_GPRS= 2;
  public static final byte IQ_RADIO_MODE_EDGE= 3;
  public static final byte IQ_RADIO_MODE_WCDMA= 4;
  public static final byte IQ_RADIO_MODE_HSDPA= 5;
  public static final byte IQ_RADIO_MODE_HSUPA= 6;
  public static final byte IQ_RADIO_MODE_HSPA= 7;
  public static final byte IQ_RADIO_MODE_HSPA_PLUS= 8;
  public static final byte IQ_RADIO_MODE_LTE= 9;
  public static final byte IQ_RADIO_MODE_RTT= 10;
  public static final byte IQ_RADIO_MODE_EVDO= 11;

  /**
   * SM cause codes are written in hex and all lie below 0x80, so they stay positive as signed
   * bytes; the list is not sorted, e.g. 0x63 precedes 0x62 and 0x51 comes last.
   */
  public static final byte IQ_SM_CAUSE_NO_NET_RESPONSE = 0x00;
  public static final byte IQ_SM_CAUSE_OP_DET_BARRING = 0x08;
  public static final byte IQ_SM_CAUSE_LLC_SNDCP_FAILURE = 0x19;
  public static final byte IQ_SM_CAUSE_INSUFF_RESOURCES = 0x1A;
  public static final byte IQ_SM_CAUSE_UNKN_MISS_APN = 0x1B;
  public static final byte IQ_SM_CAUSE_UNKN_PDP_ADDR_TYPE = 0x1C;
  public static final byte IQ_SM_CAUSE_USER_AUTH_FAILED = 0x1D;
  public static final byte IQ_SM_CAUSE_ACT_REJ_BY_GGSN = 0x1E;
  public static final byte IQ_SM_CAUSE_ACT_REJ_UNSPEC = 0x1F;
  public static final byte IQ_SM_CAUSE_SERV_OPT_NOT_SUPP = 0x20;
  public static final byte IQ_SM_CAUSE_SERV_OPT_NOT_SUBS = 0x21;
  public static final byte IQ_SM_CAUSE_SERV_OPT_TEMP_OUT_OF_ORDER = 0x22;
  public static final byte IQ_SM_CAUSE_NSAPI_ALREADY_USED = 0x23;
  public static final byte IQ_SM_CAUSE_REG_PDP_CONT_DEACT = 0x24;
  public static final byte IQ_SM_CAUSE_QOS_NOT_ACCEPTED = 0x25;
  public static final byte IQ_SM_CAUSE_NETWORK_FAILURE = 0x26;
  public static final byte IQ_SM_CAUSE_REACTIVATION_REQUESTED = 0x27;
  public static final byte IQ_SM_CAUSE_FEAT_NOT_SUPP = 0x28;
  public static final byte IQ_SM_CAUSE_SEM_ERR_TFT_OP = 0x29;
  public static final byte IQ_SM_CAUSE_SYN_ERR_TFT_OP = 0x2A;
  public static final byte IQ_SM_CAUSE_UNKN_PDP_CONTEXT = 0x2B;
  public static final byte IQ_SM_CAUSE_SEM_ERR_PKT_FILTER = 0x2C;
  public static final byte IQ_SM_CAUSE_SYN_ERR_PKT_FILTER = 0x2D;
  public static final byte IQ_SM_CAUSE_PDP_CXT_WOUT_TFT_ACT = 0x2E;
  public static final byte IQ_SM_CAUSE_MULTICAST_GRP_TIMEOUT = 0x2F;
  public static final byte IQ_SM_CAUSE_ACTIVATION_REJ_BCM_VIOLATION = 0x30;
  public static final byte IQ_SM_CAUSE_SEM_INCORRECT_MESSAGE = 0x5F;
  public static final byte IQ_SM_CAUSE_INVALID_MANDATORY_INFO = 0x60;
  public static final byte IQ_SM_CAUSE_NONEXISTENT_MESSAGE_TYPE = 0x61;
  public static final byte IQ_SM_CAUSE_NONEXISTENT_INFO_ELEMENT = 0x63;
  public static final byte IQ_SM_CAUSE_INCOMPATIBLE_MESSAGE_TYPE = 0x62;
  public static final byte IQ_SM_CAUSE_CONDITIONAL_IE_ERROR = 0x64;
  public static final byte IQ_SM_CAUSE_INCOMPATIBLE_MESSAGE = 0x65;
  public static final byte IQ_SM_CAUSE_PROTOCOL_ERROR_UNSPEC = 0x6F;
  public static final byte IQ_SM_CAUSE_INCOMPATIBLE_APN_RESTR_VALUE = 0x70;
  public static final byte IQ_SM_CAUSE_INVALID_TRANS_ID_VALUE = 0x51;
}
