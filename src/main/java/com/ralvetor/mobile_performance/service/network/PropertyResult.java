/*
 * A plain holder filled by its reader; check errorCode before using either value field.
 */
package com.ralvetor.mobile_performance.service.network;

/**
 * A network property read by PortingNetwork: errorCode 0 and the int or string value, or the
 * error code.
 */
public class PropertyResult {
	public int errorCode;
	public int intValue;
	public String strValue;
}
