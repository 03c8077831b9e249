/*
 * Returns a fixed version string; change it here to change what every reader reports.
 */
package com.ralvetor.mobile_performance.stdmetrics;

/**
 * The agent's build version, as SS2A and the splash screen show it. It is the version that
 * IQClient.compareAgentVersion compares against.
 */
public class BuildNumber
{
	public static String string()
	{
		return "3.4.0";
	}
}
