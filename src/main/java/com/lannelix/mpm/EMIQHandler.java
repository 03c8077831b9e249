/*
 * Connects the measurement client to the app's logger for the AHE9 metric. setupUploadEvent
 * registers a callback for events whose parameter is the AHE9 ID and that carry a payload. The
 * callback stores that payload as text and starts EMLoggerService with it. submitAHE9 sends the
 * metric, taking the local client from the running service when none was passed in. The running
 * flag lets registration happen at most once until a matching event arrives.
 */
package com.lannelix.mpm;

import android.content.Context;
import android.content.Intent;

import com.ralvetor.mobile_performance.client.IEventCallback;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.service.IQService;

import java.nio.ByteBuffer;

public class EMIQHandler {
	
	public final String TAG="EMAHe9";

	private IQClient mIQClient = null;

	private IEventCallback  mUploadEvent = null;

	private boolean mUploadEventRunning = false;

	private EMAHE9 mAHE9 = null;

	private String mMetricResult = "";
	
	private Context mContext = null;

	public EMIQHandler(Context aContext,IQClient aIQClient){
		mIQClient = aIQClient;
		mContext = aContext;
	}

	public void init(){
		if(mAHE9 == null){
			mAHE9 = new EMAHE9();
		}
	}

	public void setupCallbacks(){
		setupUploadEvent();
	}

	public void setupUploadEvent(){
		if(!mUploadEventRunning){

			mUploadEventRunning = true;

			mUploadEvent = new IEventCallback() {
				@Override
				public void onEvent(int eventType, int eventParam, ByteBuffer extra) {
					if(eventParam == EMAHE9.ID && extra!=null){
						final byte[] dst = new byte[extra.remaining()];
						// Reading from a duplicate copies the remaining bytes without moving the
						// position of the caller's buffer; the bytes are decoded with the platform
						// default charset.
						extra.duplicate().get(dst);
						mMetricResult = new String(dst);
						notifyGarvatec("log_metric_action");
						mUploadEventRunning = false;
					}
				}

			};

			// listen for events concerning the AHE9 metric
			mIQClient.registerForEvent(-2147483640, EMAHE9.ID, mUploadEvent);
		}
	}

	public void reset(){
	}
	
	public void submitAHE9(){
		ensureClient();
		if(mAHE9 == null)
			mAHE9 = new EMAHE9();
		if (mIQClient != null) {
			mIQClient.submitMetric(mAHE9);
		}
	}

	protected void notifyGarvatec(String aAction){
		if(mContext!=null){
			Intent lIntent = new Intent(mContext, EMLoggerService.class);
			lIntent.putExtra("metric_id", EMAHE9.ID +"");
			lIntent.putExtra("action", aAction);
			lIntent.putExtra("result", mMetricResult);
			mContext.startService(lIntent);
		}
	}



	void ensureClient(){
		if(mIQClient== null){
			if(IQService.getInstance()!=null){
				mIQClient = IQService.getLocalClient();
			}
		}
	}
	
}
