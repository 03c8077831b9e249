/*
 * Turns Android battery broadcasts into four metrics: UI09 with the battery percentage, HW11 with
 * voltage and temperature, and a battery event code sent as HW03 or HW0E depending on the agent
 * version. beginListening feeds the current sticky ACTION_BATTERY_CHANGED intent to the receiver
 * and then registers it; onReceive keeps the latest such intent in mLastBatteryState, which the
 * level, voltage and temperature getters read. mLastBatteryEvent holds the last event code sent
 * and decides which new events go out. Queries registered in the constructor resend current
 * values, and endListening unregisters and resets the event and UI09 state.
 */
package com.ralvetor.mobile_performance.stdmetrics.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.MetricQueryCallback;
import com.ralvetor.mobile_performance.client.ReceiverMetricSource;
import com.ralvetor.mobile_performance.client.metrics.hw.HW03;
import com.ralvetor.mobile_performance.client.metrics.hw.HW0E;
import com.ralvetor.mobile_performance.client.metrics.hw.HW11;
import com.ralvetor.mobile_performance.client.metrics.ui.UI09;

import java.nio.ByteBuffer;

public class BatteryStateReceiver extends ReceiverMetricSource{

    private static final String LOG_TAG = "IQAgent";
    private static final int[] METRIC_LIST =
        {HW03.ID, HW0E.ID, HW11.ID, UI09.ID};
    /**
     * Stored as the byte -1. It lies outside the event codes 0 to 4, so it means no event has been
     * sent yet and never matches a real event.
     */
    private static final byte HW03_STATE_UNINITIALIZED = (byte)255;

    /**
     * Indexed by the event code only for logging, so every code passed to submitBatteryEventMetric
     * must be 0 to 4.
     */
    private static final String hw03Strings[] =
    {
        " IQ_BATTERY_EVENT_LOW_BATTERY_WARNING",         //0
        " IQ_BATTERY_EVENT_POWER_OFF_DUE_TO_BATTERY",    //1
        " IQ_BATTERY_EVENT_CHARGER_CONNECTED",           //2
        " IQ_BATTERY_EVENT_CHARGER_DISCONNECTED",        //3
        " IQ_BATTERY_EVENT_CHARGE_COMPLETE"              //4
    };


    // last ACTION_BATTERY_CHANGED intent received
    private Intent mLastBatteryState;
    /**
     * The last event code sent: 0 low battery, 2 charger connected, 3 charger disconnected, 4
     * charge complete, or the uninitialized marker.
     */
    private byte mLastBatteryEvent;
    private Context mContext;

    private UI09 ui09;
    private HW03 hw03;
    private HW0E hw0E;
    /**
     * Created once and refreshed in place, while ui09 is created lazily in submitUI09.
     */
    private HW11 hw11 = new HW11();

    private boolean mAgentIs3_2 = false;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public synchronized void onReceive( Context context, Intent intent ) {
                String action = intent.getAction();

                if( action.equals( Intent.ACTION_BATTERY_CHANGED ) )
                {
                    Log.d(LOG_TAG, "BatteryState: ACTION_BATTERY_CHANGED");
                    mLastBatteryState = intent;

                    // The first ACTION_BATTERY_CHANGED after a reset derives the starting event
                    // from the plug state, so later broadcasts are compared against a real event.
                    if( mLastBatteryEvent == HW03_STATE_UNINITIALIZED )
                        submitInitialBatteryEvent();

                    // HW11 fields are only refreshed here; HW11 itself is sent only when queried.
                    updateHW11();
                    submitUI09(false);
                }
                else if( action.equals( Intent.ACTION_BATTERY_LOW ) )
                {
                    Log.d(LOG_TAG, "BatteryState: ACTION_BATTERY_LOW");
                    // A low-battery warning is sent only after a disconnect or before any event,
                    // so it is not repeated while charging or after an earlier warning.
                    if(mLastBatteryEvent == 3 ||
                       mLastBatteryEvent == HW03_STATE_UNINITIALIZED)
                        submitBatteryEventMetric((byte) 0);
                }
                else if( action.equals( Intent.ACTION_POWER_CONNECTED ) )
                {
                    Log.d(LOG_TAG, "BatteryState: ACTION_POWER_CONNECTED");
                    // Once charging has completed, a connect broadcast does not downgrade the
                    // event to 2. UI09 is then forced out regardless.
                    if(mLastBatteryEvent != 4)
                        submitBatteryEventMetric((byte) 2);
                    submitUI09(true);
                }
                else if( action.equals( Intent.ACTION_POWER_DISCONNECTED ) )
                {
                    Log.d(LOG_TAG, "BatteryState: ACTION_POWER_DISCONNECTED");
                    // A disconnect is not reported while the last event is the low-battery
                    // warning.
                    if(mLastBatteryEvent != 0)
                        submitBatteryEventMetric((byte) 3);
                }
            }
        };

    public BatteryStateReceiver( Context aContext, IQClient aclient)
    {
        super( aclient );

        mContext = aContext;

        hw03 = new HW03();
        hw0E = new HW0E();

        // agents older than 3.4.0 take HW03 instead of HW0E
        mAgentIs3_2 = mClient.compareAgentVersion( new int[]{3, 4, 0} ) == -1;

        resetState();

        this.mClient.registerQueriableMetric( HW11.ID, new MetricQueryCallback(){
                @Override
                public void onMetricQuery( int metricID, ByteBuffer extraData) {
                    submitHW11();
                }
            } );

        this.mClient.registerQueriableMetric( UI09.ID, new MetricQueryCallback(){
                @Override
                public void onMetricQuery( int metricID, ByteBuffer extraData) {
                    submitUI09(true);
                }
            } );

        // The query is registered under whichever battery event ID this agent version uses,
        // matching what submitVariantBatteryMetric sends.
        int batteryMetricId = HW0E.ID;
        if( mAgentIs3_2 )
            batteryMetricId = HW03.ID;
        this.mClient.registerQueriableMetric( batteryMetricId, new MetricQueryCallback(){
                @Override
                public void onMetricQuery( int metricID, ByteBuffer extraData) {
                    submitVariantBatteryMetric();
                }
            } );
    }

    private void resetState()
    {
        //since android doesn't save history, assume the last state was uninitialized.

        mLastBatteryEvent = HW03_STATE_UNINITIALIZED;
        // A null ui09 makes the next submitUI09 create a fresh object and always submit it.
        ui09 = null;
    }

    @Override
    protected void beginListening()
    {
        updateIntentRegistration();
    }

    @Override
    protected void endListening()
    {
        // Resetting after unregistering means the next beginListening starts again from the
        // uninitialized state.
        mContext.unregisterReceiver( mReceiver );
        resetState();
        Log.d(LOG_TAG, "BatteryStateReceiver unregistered");
    }

    @Override protected int[] getMetricList() {
        return METRIC_LIST;
    }


    /*
      The "present" extra in the battery intent may be missing. If it is missing
      but "level" exists, a battery is taken to be present. If "present" is false and
      "level" does not exist, the level is reported as -3; without any battery
      intent it is reported as -1.
    */

    private byte getScaledBatteryLevel() {
        // Requires mLastBatteryState to be non-null; getBatteryLevel checks this. Example: level
        // 37 with scale 50 gives (3700 + 25) / 50 = 74, a rounded percentage.
        int level = mLastBatteryState.getIntExtra( BatteryManager.EXTRA_LEVEL, -1 );
        int scale = mLastBatteryState.getIntExtra( BatteryManager.EXTRA_SCALE, -1 );

        Log.d(LOG_TAG, "Battery level:" + level + " scale:" + scale);

        // rounded percentage of scale; raw level if scale is unknown, -1 if level is unknown
        return level >= 0
          ? scale > 0 ? (byte) ((level * 100 + (scale / 2)) / scale) : (byte)level
          : UI09.IQ_BATTERY_UNKNOWN; 
    }

    private byte getBatteryLevel() {
        // This value remains only when the intent has EXTRA_PRESENT false and no EXTRA_LEVEL.
        byte batteryLevel = UI09.IQ_BATTERY_NOT_PRESENT;
        if(    mLastBatteryState != null) {
            // Defaulting EXTRA_PRESENT to true means a missing flag counts as a battery being
            // present.
            if( mLastBatteryState.getBooleanExtra( BatteryManager.EXTRA_PRESENT, true ) || mLastBatteryState.hasExtra(BatteryManager.EXTRA_LEVEL))
                batteryLevel = getScaledBatteryLevel();
            else
                Log.d(LOG_TAG, "Device reported no battery!  Wow!");
        }
        else
            batteryLevel = UI09.IQ_BATTERY_UNKNOWN;
        return batteryLevel;
    }

    /**
     * Only an event of 2 can become 4, and submitBatteryEventMetric drops repeats, so charge
     * complete goes out once per charging session.
     */
    private void submitChargeComplete( byte batteryLevel )
    {
        //Battery level is at least 99%, and the charger was connected
        if (    batteryLevel >= 99
            &&    mLastBatteryEvent == 2)
            submitBatteryEventMetric((byte) 4);
    }


    //Submits UI09 when the battery percentage changed or when forced, then checks
    //whether charging has completed.
    private void submitUI09( boolean force )
    {
        byte batteryLevel = getBatteryLevel();


        // The first call after a reset always submits, even when force is false.
        if( ui09 == null ) {
            ui09 = new UI09( batteryLevel );
            force = true;
        }
        else if( ui09.ucBatteryPercentage != batteryLevel) {
            ui09.ucBatteryPercentage = batteryLevel;
            force = true;
        }

        Log.d(LOG_TAG, "BatteryState scaledLevel "+ Byte.toString(batteryLevel));
        if(force)
            mClient.submitMetric( ui09 );

        // Charge completion is checked on every level update, including those that submit nothing.
        submitChargeComplete( batteryLevel );
    }

    private byte getVoltageTenths()
    {
      // Unknown only when no battery intent has been seen; a missing voltage extra reads as 0
      // instead.
      byte returnVal = HW11.UNKNOWN_VOLTAGE;
      if(mLastBatteryState != null) {
        int millivolts = mLastBatteryState.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
          // Millivolts become tenths of a volt, for example 4150 mV gives 41, meaning 4.1 V.
          returnVal = (byte)(millivolts / 100);
      }
      return returnVal;
    }

    private byte getTemperature()
    {
      byte returnVal = HW11.UNKNOWN_TEMP;
      if( mLastBatteryState != null ) {
          int tempTenths = mLastBatteryState.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
          //-1 marks a missing temperature
          if( tempTenths != -1){
            // The extra is in tenths of a degree; 285 becomes 28, and integer division drops the
            // remainder.
            returnVal = (byte)(tempTenths / 10);
          }
          else
            returnVal = HW11.UNKNOWN_TEMP;
      }
      return returnVal;
    }

    private void updateHW11()
    {
        byte voltage = getVoltageTenths();
        byte temp = getTemperature();
        hw11.ucVoltage = voltage;
        hw11.scTemperature = temp;
    }

    private void submitHW11()
    {
        // Refreshing first makes a query report the latest intent, even if no broadcast has
        // arrived since the last update.
        updateHW11();
        mClient.submitMetric( hw11 );
    }

    private void submitBatteryEventMetric( byte batteryEvent )
    {
        // Repeated events are dropped, which keeps the event guards in onReceive from resending
        // the same code.
        if( batteryEvent != mLastBatteryEvent )
        {
            mLastBatteryEvent = batteryEvent;
            Log.d( LOG_TAG, "submitBatteryEventMetric with : " + Byte.toString(batteryEvent)+hw03Strings[batteryEvent]);

            // Both objects are kept current, so a later query resends the last event whichever
            // metric this agent version uses.
            hw03.ucBatteryEvent = batteryEvent;
            hw0E.ucBatteryEvent = batteryEvent;
            submitVariantBatteryMetric();
        }
    }

    private void submitVariantBatteryMetric()
    {
        if(mAgentIs3_2)
          mClient.submitMetric( hw03 );
       else {
          mClient.submitMetric( hw0E );
        }
    }

    private void submitInitialBatteryEvent()
    {
        // EXTRA_PLUGGED of 0 means running on battery, so the starting event defaults to
        // disconnected.
        byte batteryEvent = 3;

        int powerConnectState = mLastBatteryState.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

        if( powerConnectState != 0 )
        {
            batteryEvent = 2;

            int status = mLastBatteryState.getIntExtra( BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN );

            // Plugged in and reporting full makes the starting event charge complete instead of
            // connected.
            if( status      == BatteryManager.BATTERY_STATUS_FULL ) {
                batteryEvent = 4;
            }
        }
        submitBatteryEventMetric( batteryEvent );
    }

    private void updateIntentRegistration()
    {
        Log.d(LOG_TAG, "BatteryStateReceiver.updateIntentRegistration()");
        boolean wantBatteryEventMetrics = false;  //Low, Charger attached, Charger removed, completed.
        if(    mClient.shouldSubmitMetric( HW03.ID )
            || mClient.shouldSubmitMetric( HW0E.ID ))  {
            wantBatteryEventMetrics = true;
        }
        // ACTION_BATTERY_CHANGED is needed by every metric here, so it is registered when any of
        // the four is wanted; if none are, no receiver is registered.
        boolean wantIntents = wantBatteryEventMetrics                  //UI09 and HW11 also come from ACTION_BATTERY_CHANGED
             || mClient.shouldSubmitMetric( HW11.ID )
             || mClient.shouldSubmitMetric( UI09.ID );

        if( wantIntents )
        {
            Log.d(LOG_TAG, "BatteryStateReceiver.updateIntentRegistration() - registering for intents");
            IntentFilter      filter = new IntentFilter();

            //basic registration
            filter.addAction( Intent.ACTION_BATTERY_CHANGED );

            if( wantBatteryEventMetrics )
            {
                Log.d(LOG_TAG, "BatteryStateReceiver.updateIntentRegistration() - adding battery event intents");
                filter.addAction( Intent.ACTION_BATTERY_LOW );
                filter.addAction( Intent.ACTION_POWER_CONNECTED);
                filter.addAction( Intent.ACTION_POWER_DISCONNECTED);
            }

            //process the current sticky battery state right away
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver only returns the current sticky battery intent without
            // registering anything.
            Intent i = mContext.registerReceiver(null, ifilter);
            // The current state is handled before registering, so the initial event and UI09 are
            // sent at once instead of waiting for the next broadcast.
            mReceiver.onReceive(mContext, i);

            mContext.registerReceiver( mReceiver, filter);
            Log.d(LOG_TAG, "BatteryStateReceiver registered");
        }
    }
}
