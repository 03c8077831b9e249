/*
 * Connects the metric client to the html5 survey classes. The constructor registers a callback for
 * one client event type whose payload is a URL. The URL is queued for caching when the event
 * parameter equals the _SR5 metric id, and otherwise starts a survey. On a profile change it
 * either wipes notifications, instances and cached resources, when _SR5 is no longer wanted, or
 * submits _SR5 again. beginListening starts the cache thread and shows saved notifications again;
 * endListening cancels them and stops the thread, so it expects beginListening to have run first.
 */
package com.ralvetor.mobile_performance.stdmetrics.html5survey;

import android.content.Context;
import android.content.Intent;

import com.ralvetor.mobile_performance.client.IEventCallback;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.ReceiverMetricSource;
import com.ralvetor.mobile_performance.client.metrics.lo.LO11;
import com.ralvetor.mobile_performance.client.metrics.survey.QU01;
import com.ralvetor.mobile_performance.client.metrics.survey.QU03;
import com.ralvetor.mobile_performance.client.metrics.survey.QU04;
import com.ralvetor.mobile_performance.client.metrics.survey.QU05;
import com.ralvetor.mobile_performance.service.IQContext;

import java.nio.ByteBuffer;

// Metric receiver for html5 surveys
//
public class Html5Receiver extends ReceiverMetricSource {

    private static final String LOG_TAG = "IQSurveyHtml5";
    /**
     * One error metric object shared by every receiver; its fields are set and submitted inside a
     * block synchronized on it.
     */
    private static LO11 sLO11 = new LO11();

    private static final int METRIC_ID__SR5 = Metric.idFromString("_SR5");
    /**
     * The metric ids this source reports through getMetricList.
     */
    private static final int[] METRIC_IDS = {
            QU01.ID,
            QU03.ID,
            QU04.ID,
            QU05.ID,
            METRIC_ID__SR5
    };

    @Override
    protected int[] getMetricList() {
        return METRIC_IDS;
    }

    private Context mContext;
    private IQClient mIQClient;
    private Html5Manager mHtml5Manager;
    private Html5InstanceTracker mHtml5InstanceTracker;

    private SurveyTriggerHandler mSurveyTriggerHandler;

    public Html5Receiver(Context aContext, IQClient aClient) {
        super(aClient);

        mContext = aContext;
        mIQClient = aClient;

        mHtml5Manager = Html5Manager.getInstance(mContext);
        mHtml5InstanceTracker = Html5InstanceTracker.getInstance(mContext);

        mSurveyTriggerHandler = new SurveyTriggerHandler();
        // Every event of this type arrives in SurveyTriggerHandler.onEvent.
        mIQClient.registerForEvent(0x80000009, 0, mSurveyTriggerHandler);
        Log.d("IQClient", "register IQ_EVENT_TYPE_TRIGGER_HTML5");
    }

    @Override
    public void onProfileChanged() {
        // If html5 surveys NOT wanted remove any existing notifications, database and resources.
        if (!mIQClient.shouldSubmitMetric(METRIC_ID__SR5)) {
            Log.d(LOG_TAG, "Profile changed _SR5 not wanted, html5Manager unregisterResources");
            // Notifications are cancelled before deleteEverything because removeNotifications
            // reads the tokens from the instance database.
            mHtml5InstanceTracker.removeNotifications();
            mHtml5InstanceTracker.deleteEverything();
            mHtml5Manager.unregisterResources();
        }
        else {
            // _SR5 wanted, submit it.
            Log.d(LOG_TAG, "Profile changed _SR5 wanted");
            submit_SR5();
        }

        // The superclass is told of the change on both branches.
        super.onProfileChanged();
    }

    @Override
    public void beginListening() {
        Log.d(LOG_TAG, "Html5Receiver.startListening()");
        // Starts the cache thread that endListening later stops through shutDown.
        mHtml5Manager.startup();
        mHtml5InstanceTracker.placeNotifications();
        submit_SR5();
    }

    @Override
    public void endListening() {
        Log.d(LOG_TAG, "Html5Receiver.stopListening()");
        mHtml5InstanceTracker.removeNotifications();
        mHtml5Manager.shutDown();
    }

    private void submit_SR5() {
        Log.d(LOG_TAG, "submit _SR5 " + METRIC_ID__SR5);
        mIQClient.submitMetric(METRIC_ID__SR5, -1L, null, 0, 0);
    }

    private class SurveyTriggerHandler implements IEventCallback {

        public SurveyTriggerHandler() {
        }

        @Override
        public void onEvent(int eventType, int eventParam, ByteBuffer extraData){
            Log.d(LOG_TAG, "onEvent type " + eventType);
            Log.d(LOG_TAG, "onEvent param " + eventParam);
            Log.d(LOG_TAG, "onEvent _SV5 " + METRIC_ID__SR5);
            // Events without extra data are ignored.
            if (extraData != null){
                byte[]dest = new byte[extraData.remaining()];
                // duplicate copies the remaining bytes without moving the shared buffer's
                // position. The bytes are then decoded with the platform default charset.
                extraData.duplicate().get(dest);
                String url = new String(dest);
                Log.d(LOG_TAG, "Survey5 URL is:>>>" + url + "<<< Event param is:" + eventParam);
                if(eventParam == METRIC_ID__SR5){
                    onInitialCachingEvent(url);
                }
                else {
                    onSurveyEvent(url);
                }
            }
        }

        /**
         * Register a URL to html5handler
         * @param url of the survey
         */
        private void onInitialCachingEvent(String url) {
            Log.d(LOG_TAG, "Registering html5 survey: " + url);
            mHtml5Manager.registerResource(url);
        }

        /**
         * Responds to Html5 trigger by submitting a new survey intent.
         * @param url of the survey
         */
        private void onSurveyEvent(String url) {
            Log.d(LOG_TAG, "Triggering html5 survey: " + url);

            Intent i = mHtml5Manager.newSurveyIntent(url);
            // A null intent for a cached URL means the instance was rejected or its chance check
            // declined, and nothing more is done. Only an uncached URL is reported as an error and
            // queued for download.
            if (i == null) {
                if (!mHtml5Manager.previouslyCached(url)){
                    synchronized(sLO11) {
                        sLO11.mMetric = QU01.ID;
                        sLO11.mImportance = LO11.IMPORTANCE_ERROR;
                        sLO11.mInformation = "Uncached survey triggered"+url;
                        mIQClient.submitMetric(sLO11);
                    }
                    // Queue the survey for caching.
                    mHtml5Manager.registerResource(url);
                }
            } else {
                // The intent carries FLAG_ACTIVITY_NEW_TASK, which starting from this non-activity
                // context needs.
                IQContext.getContextWrapper(mContext).startActivity(i);
            }
        }
    }
}
