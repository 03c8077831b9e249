/*
 * Forwards ACRA crash reports to the REST layer. It builds name-value pairs from four report
 * fields plus device identifiers, then calls logCrashReport. Any Throwable is caught so a failure
 * while reporting cannot raise another crash, and it is printed only in debug builds.
 */
package com.garvatec.core.crash_reports;

import android.content.Context;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.user_device.EMCoreUserDevice;

import java.util.ArrayList;
import java.util.List;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EMCrashReportSender implements ReportSender {

	@Override
	public void send(Context context, CrashReportData errorContent) {

		try {
			EMCoreUserDevice userDevice = EMCoreUserDevice.create(context);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			populateParams(params, errorContent, userDevice);
			EMRestMethods.logCrashReport(userDevice, context, params);

		} catch (Throwable e) {
			if (EMCoreConstant.DEBUG)
				e.printStackTrace();
		}
	}

	private void populateParams(List<NameValuePair> params, CrashReportData errorContent, EMCoreUserDevice userDevice) {
		ReportField[] desiredReportFields = { ReportField.BUILD,
				ReportField.BUILD_CONFIG, ReportField.STACK_TRACE, ReportField.USER_CRASH_DATE,
		};

		for (ReportField field : desiredReportFields) {
			// Each pair is keyed by the field's enum name, so the stack trace goes out under
			// "STACK_TRACE".
			params.add(new BasicNameValuePair(field.name(), errorContent.getProperty(field)));
		}

		// The prefix keeps device values apart from report fields, e.g. "EM_IMEI" for the IMEI.
		String preFix = "EM_";

		params.add(new BasicNameValuePair(preFix + "IMEI", userDevice.getImei()));
		params.add(new BasicNameValuePair(preFix + "USER_DEVICE_ID", userDevice.getUserDeviceId()));
		params.add(new BasicNameValuePair(preFix + "PHONE_NUMBER", userDevice.getPhoneNumber()));
		params.add(new BasicNameValuePair(preFix + "COMMON_OPERATOR_NAME", userDevice.getCommonOperatorName()));
	}
}
