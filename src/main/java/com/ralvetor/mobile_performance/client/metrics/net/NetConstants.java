/*
 * Groups byte codes for network metric fields: interface events, network state, protocol, active
 * profile and connection type. Interface fields are implicitly public, static and final, so any
 * class that implements NetConstants can use them unqualified. Nothing in the metric classes
 * checks that a field holds one of these values.
 */
package com.ralvetor.mobile_performance.client.metrics.net;

public interface NetConstants {

	/**
	 * Network Interface Event Codes
	 */
    final byte IQ_INTERFACE_EVENT_TCP_OPEN_ACTIVE       = (byte)0;
    /**
     * The event codes run from 0 to 27 without gaps, so each one fits in a single byte.
     */
    final byte IQ_INTERFACE_EVENT_IP_OPEN               = (byte)1;
    final byte IQ_INTERFACE_EVENT_TCP_OPEN_PASSIVE      = (byte)2;
    final byte IQ_INTERFACE_EVENT_CLOSE_PROTOCOL        = (byte)3;
    final byte IQ_INTERFACE_EVENT_ABORT_PROTOCOL        = (byte)4;
    final byte IQ_INTERFACE_EVENT_ENABLE_SIO_FLOW       = (byte)5;
    final byte IQ_INTERFACE_EVENT_DISABLE_SIO_FLOW      = (byte)6;
    final byte IQ_INTERFACE_EVENT_NET_DOWN              = (byte)7;
    final byte IQ_INTERFACE_EVENT_OPEN_PPP              = (byte)8;
    final byte IQ_INTERFACE_EVENT_PPP_OPEN              = (byte)9;
    final byte IQ_INTERFACE_EVENT_IFACE_UP              = (byte)10;
    final byte IQ_INTERFACE_EVENT_LL_UP_WITH_MIP        = (byte)11;
    final byte IQ_INTERFACE_EVENT_LL_UP_WITH_SIP        = (byte)12;
    final byte IQ_INTERFACE_EVENT_MIP_UP_SUCCESS        = (byte)13;
    final byte IQ_INTERFACE_EVENT_MIP_FAILURE           = (byte)14;
    final byte IQ_INTERFACE_EVENT_NET_IFACE_DOWN        = (byte)15;
    final byte IQ_INTERFACE_EVENT_PPP_CLOSE             = (byte)16;
    final byte IQ_INTERFACE_EVENT_IFACE_TIMER_EXP       = (byte)17;
    final byte IQ_INTERFACE_EVENT_IFACE_DOWN            = (byte)18;
    final byte IQ_INTERFACE_EVENT_PPP_RESYNC            = (byte)19;
    final byte IQ_INTERFACE_EVENT_RM_WANTS_MIP          = (byte)20;
    final byte IQ_INTERFACE_EVENT_RM_IFACE_DOWN         = (byte)21;
    final byte IQ_INTERFACE_EVENT_RM_IFACE_UP           = (byte)22;
    final byte IQ_INTERFACE_EVENT_UM_MIP_DOWN           = (byte)23;
    final byte IQ_INTERFACE_EVENT_UM_IFACE_UP           = (byte)24;
    final byte IQ_INTERFACE_EVENT_UM_MIP_UP             = (byte)25;
    final byte IQ_INTERFACE_EVENT_PZID_CHANGE_RECON     = (byte)26;
    final byte IQ_INTERFACE_EVENT_START_PPP_RESYNC      = (byte)27;
	
    /**
     * Network State for NT07 Metrics
     */
    final byte IQ_NETWORK_STATE_ACTIVE = 0;
    /**
     * These network state values have no cast because Java implicitly narrows constant ints that
     * fit in a byte, and 0 to 2 fit.
     */
    final byte IQ_NETWORK_STATE_DORMANT = 1;
    final byte IQ_NETWORK_STATE_DISCONNECTED = 2;
    
    /**
     * Protocol for NT07 Metrics
     */
    final byte IQ_IP_PROTOCOL_DATA_BURST    = (byte)0;  
    final byte IQ_IP_PROTOCOL_IS95          = (byte)1;  
    final byte IQ_IP_PROTOCOL_RTT           = (byte)2;  
    final byte IQ_IP_PROTOCOL_EVDO          = (byte)3;
    final byte IQ_IP_PROTOCOL_WIFI          = (byte)4;  
    final byte IQ_IP_PROTOCOL_BLUETOOTH     = (byte)5; 
    /**
     * NOT_AVAILABLE is 6, yet EVDOA follows at 7, so the highest protocol code is 7 and not
     * NOT_AVAILABLE.
     */
    final byte IQ_IP_PROTOCOL_NOT_AVAILABLE = (byte)6;
    final byte IQ_IP_PROTOCOL_EVDOA         = (byte)7;
    
    /**
     * Active Profile for NT08 Metrics
     */
    final byte IQ_ACTIVE_PROFILE_0              = (byte)0;   
    final byte IQ_ACTIVE_PROFILE_1              = (byte)1;
    final byte IQ_ACTIVE_PROFILE_2              = (byte)2;
    final byte IQ_ACTIVE_PROFILE_3              = (byte)3;
    final byte IQ_ACTIVE_PROFILE_4              = (byte)4;
    final byte IQ_ACTIVE_PROFILE_5              = (byte)5;
    /**
     * At -1, put writes this as the byte 0xFF, which a reader that treats the byte as unsigned
     * sees as 255.
     */
    final byte IQ_ACTIVE_PROFILE_NOT_AVAILABLE  = (byte)-1;
    
    /**
	 * Connection Types
	 */
    final byte IQ_HTTP_TYPE_GET             = (byte)0x00;   /*!< GET Connection */
    /**
     * These codes are written in hex but cover the same values 0 to 7 as the protocol codes, so
     * the byte alone does not tell the two groups apart.
     */
    final byte IQ_HTTP_TYPE_POST            = (byte)0x01;   /*!< POST Connection */
    final byte IQ_HTTP_TYPE_CONNECT         = (byte)0x02;   /*!< CONNECT Connection */
    final byte IQ_HTTP_TYPE_DELETE          = (byte)0x03;   /*!< DELETE Connection */
    final byte IQ_HTTP_TYPE_HEAD            = (byte)0x04;   /*!< HEAD Connection */
    final byte IQ_HTTP_TYPE_OPTIONS         = (byte)0x05;   /*!< OPTIONS Connection */
    final byte IQ_HTTP_TYPE_PUT             = (byte)0x06;   /*!< PUT Connection */
    final byte IQ_HTTP_TYPE_TRACE           = (byte)0x07;   /*!< TRACE Connection */
}
