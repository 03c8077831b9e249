/*
 * Starts ACRA crash reporting with the custom sender only when the internet is connected at
 * launch; otherwise no reporter is set up for that process.
 */
package com.garvatec.core.crash_reports;

import android.app.Application;

import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.util.EMMasterUtil;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes
public class EMApplication extends Application implements EMRestResultHandler {

	@Override
	public void onCreate() {

		if (EMMasterUtil.isInternetConnected(this)) {
			// The following line triggers the initialization of ACRA
			ACRA.init(this);

			ACRA.getErrorReporter().setReportSender(new EMCrashReportSender());
		}

		super.onCreate();
	}

	@Override
	public EMResultReceiver getResultReceiver() {
		// Supplies no result receiver.
		return null;
	}


}
