/*
 * Started service that runs a server sync for the user device when it gets a non-null start intent
 * and the agent is enabled, then records the sync time either way. The result receiver it supplies
 * handles replies: a successful "sync" reply carries JSON that Gson parses into EMTSyncData inside
 * EMResultData. That data is applied to a fresh user device, may start a metric upload, and
 * finally drives EMActionManager to show a reward or message.
 */
package com.lannelix.mpm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMTSyncData;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.util.EMMasterUtil;
import com.lannelix.mpm.actions.EMActionManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class EMSyncService extends Service implements EMRestResultHandler {
	private static final String TAG = "EMSyncService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// With START_STICKY the system may restart the service with a null intent; such restarts
		// run no sync.
		if (intent != null) {
			performSync();
		}
		
		return START_STICKY;
	}
	
	private void performSync() {
		boolean isMeterOn = EMMasterUtil.getAgentEnabled(this);
		if (isMeterOn) {
			EMMpmUserDevice userDevice = EMMpmUserDevice.create(this);
			EMRestMethods.sync(userDevice);
		}
		
		// Runs even when the agent is off, so the last sync time advances without a request being
		// sent.
		EMStartTimerReceiver.updateLastSyncTime(this);
	}

	@Override
	public EMResultReceiver getResultReceiver() {
		return new EMResultReceiver(new Handler(), new EMResultReceiver.Receiver() {
			@Override
			public void onReceiveResult(int result_code, Bundle resultData) {
				String method = resultData.getString("METHOD");
				// Results for other methods, and failed syncs, are ignored.
				if (method.equals("sync") && result_code == EMCoreConstant.STATUS_SUCCESS) {
					String resultDataJson = resultData.getString("RESULT");
					handleSyncResult(resultDataJson);
				}
			}
		});
	}
	
	private void handleSyncResult(String resultDataJson) {
		EMTSyncData syncData = getSyncData(resultDataJson);
		if (syncData != null) {
			if (EMCoreConstant.DEBUG) Log.d(TAG, "syncData: " + syncData.toString());
			
			// Sync data is processed before the upload check and the action step, which both read
			// this device afterwards.
			EMMpmUserDevice userDevice = EMMpmUserDevice.create(this);
			userDevice.processSyncData(syncData);
			
			if (userDevice.isTriggerUploadStatusTrue()) {
				//upload metric file
				userDevice.sendMetricUpload();
				userDevice.logMetricAction("", "SERVICE_TRIGGERED_UPLOAD", "INITIATED");
			}
			
			// perform action
			new EMActionManager(userDevice).performAction();
		}
	}
	
	/**
	 * The anonymous TypeToken keeps the generic EMResultData<EMTSyncData> type at runtime so Gson
	 * can fill the nested data field. Malformed JSON yields null, as do a null or empty string and
	 * a reply with no data field.
	 */
	private static EMTSyncData getSyncData(String jsonString) {
        Type type = new TypeToken<EMResultData<EMTSyncData>>(){}.getType();
		EMResultData<EMTSyncData> rd = null;
		try {
			rd = new Gson().fromJson(jsonString, type);
        } catch (JsonSyntaxException je) {
        }
        return ((rd != null) ? rd.data : null);
	}
}
