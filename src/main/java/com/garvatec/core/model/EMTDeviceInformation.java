/*
 * Mutable record of device state and of sent and received byte counters taken at a start and an
 * end point. restartInformation zeroes the numbers and blanks the strings, and toString gives a
 * multi-line log dump.
 */
package com.garvatec.core.model;

public class EMTDeviceInformation
{
	public long mStartTimeStamp;
	public long mEndTimeStamp;
	public String mLocation;
	public String mNetworkState;
	public String mRoamingStatus; 	 
	public String mDataConnectionType;
	public String mBatteryState;
	public long mStartTxBytes;
	public long mEndTxBytes;
	public long mStartRxBytes;
	public long mEndRxBytes;
	public int mSMSReceive;
	public int mSMSSent;
	
	public void restartInformation()
	{
		mStartTimeStamp = 0;
		mEndTimeStamp = 0;
		mLocation = "";
		mNetworkState = "";
		mRoamingStatus = ""; 			
		mDataConnectionType = "";
		mBatteryState = "";
		mStartTxBytes = 0;
		mEndTxBytes = 0;
		mStartRxBytes = 0;
		mEndRxBytes = 0;
		// This later assignment wins, so after a reset the battery state reads "Unknown" rather
		// than empty.
		mBatteryState = "Unknown";
		mSMSReceive = 0;
		mSMSSent = 0;
	}
	
	@Override
	public String toString()
	{
		// The dump leaves out the timestamps, location and SMS counts.
		StringBuilder buffer = new StringBuilder();
		buffer.append("\n mNetworkState: ").append(mNetworkState);
		buffer.append("\n mRoamingStatus: ").append(mRoamingStatus);
		buffer.append("\n mDataConnectionType: ").append(mDataConnectionType);
		buffer.append("\n mBatteryState: ").append(mBatteryState);
		buffer.append("\n mStartTxBytes: ").append(mStartTxBytes);
		buffer.append("\n mEndTxBytes: ").append(mEndTxBytes);
		buffer.append("\n mStartRxBytes: ").append(mStartRxBytes);
		buffer.append("\n mEndRxBytes: ").append(mEndRxBytes);
		buffer.append("\n");	
		
		return  buffer.toString();
	}
}
