/*
 * Submits the screen brightness metric, as a percentage, when the client queries it and when the
 * screen turns on or off. Whether the screen broadcast receiver is registered follows the client's
 * shouldSubmitMetric answer, checked in onProfileChanged. The screenOn flag is set by the receiver
 * callback and read by submitUI38.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.Context;
import android.provider.Settings;

import com.ralvetor.mobile_performance.client.IMetricSource;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.MetricQueryCallback;
import com.ralvetor.mobile_performance.client.metrics.ui.UI38;
import com.ralvetor.mobile_performance.service.support.IScreenStatusCallback;
import com.ralvetor.mobile_performance.service.support.ScreenStatusReceiver;

import java.nio.ByteBuffer;

/**
 * <p>
 * Handler to ensure that the Backlight metric is submitted.
 * </p>
 * <p>
 * {@link UI38}
 * </p>
 *
 */
public class UI38Generator implements IMetricSource {
    private Context mContext;
    private IQClient iqClient;
    private UI38 screenBrightness;
    private boolean screenOn;
    /**
     * Tracks whether the receiver is registered, so register and unregister are never called twice
     * in a row.
     */
    private boolean listening = false;
    private ScreenStatusReceiver backlightReceiver;

    /**
     * Constructor for this IMetricSource.  This class is not a Receiver,
     * but listens to Android Broadcasts for knowing when to update this metric.
     */
    public UI38Generator(Context aContext, IQClient aclient) {
        iqClient = aclient;
        mContext = aContext;
        screenOn = true;
        screenBrightness = new UI38();

        // The query callback submits whether or not the receiver is listening, using the last
        // known screenOn value.
        iqClient.registerQueriableMetric(UI38.ID, new MetricQueryCallback() {
            public void onMetricQuery(int metricID, ByteBuffer extraData) {
                submitUI38();
            }
        });

        // Stores the status before submitting, so the submission reflects the new screen state.
        backlightReceiver = new ScreenStatusReceiver(aContext, new IScreenStatusCallback() {
            public void onScreenStatusChanged(boolean status) {
                screenOn = status;
                submitUI38();
            }
        });
    }

    /**
     * Starts the listener if ui38 is wanted, shuts it off if not.
     */
    public void onProfileChanged() {
        boolean wantMetric = iqClient.shouldSubmitMetric(UI38.ID);
        // Acts only when the wanted state and the current state differ, so repeat profile changes
        // do nothing.
        if (listening != wantMetric) {
            if (listening) {
                stopListening();

            } else {
                backlightReceiver.registerReceiver();
                listening = true;
                Log.d("IQAgent", "UI38 receiver registered");

            }

        }

    }

    /**
     * Starting follows the profile: if the metric is not wanted, nothing is registered.
     */
    public void startListening() {
        onProfileChanged();

    }

    public void stopListening() {
        if (listening) {
            backlightReceiver.unregister();
            listening = false;
            Log.d("IQAgent", "UI38 receiver unregistered");

        }

    }

    /**
     * Looks up the screen brightness and submits it.
     */
    public void submitUI38() {
        // A screen that is off reports 0 without reading the setting.
        byte bright = 0;
        if (screenOn) {
            try {
                int intBright = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
                // Scales 0–255 to 0–100 with integer division, for example 128 gives 12800 / 255 =
                // 50, and 255 gives 100.
                bright = (byte) ((intBright * 100) / 255);

            } catch (Settings.SettingNotFoundException e) {
                // -1 marks that the brightness setting could not be found.
                bright = -1;
                Log.d("IQAgent", "Brightness setting failure " + e);

            }

        }
        // Reuses the same UI38 instance for each submission.
        screenBrightness.ucScrnBrightLvl = bright;
        iqClient.submitMetric(screenBrightness);
    }
}
