package com.ralvetor.mobile_performance.stdmetrics.oneshots;

import android.content.Context;
import android.os.Build;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;
import com.ralvetor.mobile_performance.client.metrics.ss.SS2B;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 
 * Class GenSS2B - Submits a Firmware version metric.
 */

public class GenSS2B extends QueryOnlyMetric
{

	private SS2B	ss2b	= new SS2B();

	private final static int VERSION_TYPE_BUILD_INFO = 0;
	private final static int VERSION_TYPE_BASEBAND = 1;
	
	public GenSS2B(Context c, IQClient cl)
	{
		super(cl);
		// Set type of ss2b to build information
		ss2b.setVersionString((byte)VERSION_TYPE_BUILD_INFO, Build.DISPLAY);

		String bpFirmware = "";
		// Get the baseband firmware version
		try {
			Runtime rt = Runtime.getRuntime();
			// Only the first line of getprop output is read. readLine() returns null when the
			// command printed nothing.
			Process ifc = rt.exec("getprop gsm.version.baseband");
			BufferedReader br = new BufferedReader(new InputStreamReader(ifc.getInputStream()));
			// Surround the following statement with try-finally to ensure that the stream is closed even
			// if an exception occurs.
			try {
				bpFirmware = br.readLine();
			}
			finally {
				br.close();
				ifc.destroy();
			}

		} catch (IOException e) {
			Log.d("IQAgent", "Failed to find gsm.version.baseband"+e);
		}
		
		// If we have a baseband firmware version, then set the type of ss2b
		// to baseband firmware version.
		if ((bpFirmware != null) && (bpFirmware.compareTo("") != 0))
		{
			ss2b.setVersionString((byte)VERSION_TYPE_BASEBAND, bpFirmware);
		}
	}

	public int metricID()
	{
		return SS2B.ID;
	}

	public void submit()
	{
		mClient.submitMetric(ss2b);
	}
}
