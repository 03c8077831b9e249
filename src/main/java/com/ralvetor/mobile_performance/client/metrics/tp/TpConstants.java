/*
 * Shared byte codes: TCP states for TP02's ucTcpState, and IP versions that TP01 checks to pick
 * which address it writes.
 */
package com.ralvetor.mobile_performance.client.metrics.tp;

public interface TpConstants {

	/**
	 * States run from 0x00 to 0x0B with no gaps, each fitting in the single byte TP02 writes.
	 */
	public static final byte IQ_TCP_STATE_UNKNOWN = 0x00;
	public static final byte IQ_TCP_STATE_LISTEN = 0x01;
	public static final byte IQ_TCP_STATE_SYN_SENT = 0x02;
	public static final byte IQ_TCP_STATE_SYN_RCVD = 0x03;
	public static final byte IQ_TCP_STATE_ESTABLISHED = 0x04;
	public static final byte IQ_TCP_STATE_FIN_WAIT1 = 0x05;
	public static final byte IQ_TCP_STATE_FIN_WAIT2 = 0x06;
	public static final byte IQ_TCP_STATE_CLOSE_WAIT = 0x07;
	public static final byte IQ_TCP_STATE_CLOSING = 0x08;
	public static final byte IQ_TCP_STATE_LAST_ACK = 0x09;
	public static final byte IQ_TCP_STATE_TIME_WAIT = 0x0A;
	public static final byte IQ_TCP_STATE_CLOSED = 0x0B;

	/**
	 * TP01 tests ucIpVersion against IQ_IPVER_4 and IQ_IPVER_6 to choose which address it
	 * writes.
	 */
	public static final byte IQ_IPVER_UNKNOWN = 0x00;
	public static final byte IQ_IPVER_4 = 0x01;
	public static final byte IQ_IPVER_6 = 0x02;
}
