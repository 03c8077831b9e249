/*
 * Holds one app's identity with start and end transmit and receive byte counts, a sample time and
 * a foreground time, and prints them for logging.
 */
package com.garvatec.core.model;

public class EMTInstalledAppInfo {
	/**
	 * Package-private fields, so only code in this package can set or read them.
	 */
	String appName = "";
	String packageName = "";
	int uid = 0;
	long startTxBytes = 0;
	long endTxBytes = 0;
	long startRxBytes = 0;
	long endRxBytes = 0;
	long sampleTime = 0;
	long timeInForeground = 0;
	
	public String toString() {
		return 
			"EMTInstalledAppInfo ["
			+ "appName=" + this.appName		
			+ ", packageName=" + this.packageName 
			+ ", uid=" + this.uid 
			+ ", startTxBytes=" + this.startTxBytes
			+ ", endTxBytes=" + this.endTxBytes
			+ ", startRxBytes=" + this.startRxBytes
			+ ", endRxBytes=" + this.endRxBytes
			+ ", sampleTime=" + this.sampleTime
			+ ", timeInForeground=" + this.timeInForeground
			+ "]";
	}


}
