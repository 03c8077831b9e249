package com.ralvetor.mobile_performance.stdmetrics.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.MetricQueryCallback;
import com.ralvetor.mobile_performance.client.ReceiverMetricSource;
import com.ralvetor.mobile_performance.client.metrics.lo.LO11;
import com.ralvetor.mobile_performance.client.metrics.wl.WL14;
import com.ralvetor.mobile_performance.client.metrics.wl.WL15;
import com.ralvetor.mobile_performance.client.metrics.wl.WL16;
import com.ralvetor.mobile_performance.client.metrics.wl.WL17;
import com.ralvetor.mobile_performance.client.metrics.wl.WL18;
import com.ralvetor.mobile_performance.client.metrics.wl.WL19;
import com.ralvetor.mobile_performance.client.metrics.wl.WL23;
import com.ralvetor.mobile_performance.stdmetrics.ConvertMacStringToBytes;
import com.ralvetor.mobile_performance.stdmetrics.TrafficStats;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class WiFiReceiver extends ReceiverMetricSource
{
    private static final String LOG_TAG = "IQAgent-WiFiReceiver";

    private static final int[] METRIC_IDS = { WL14.ID,
            WL15.ID,
            WL16.ID,
            WL17.ID,
            WL18.ID,
            WL19.ID,
            WL23.ID};

    private Context mContext;

    // Reusable metric objects
    private WL14 mWL14 = new WL14(); 
    private WL15 mWL15 = new WL15(); 
    private WL16 mWL16 = new WL16();
    private WL17 mWL17 = new WL17();
    private WL17 mWL17emptyMac = new WL17();
    private WL18 mWL18 = new WL18();
    private WL19 mWL19 = new WL19();
    private WL23 mWL23 = new WL23();
    private LO11 mLO11 = new LO11();

    // Initial traffic receive/send stats, used for WL16
    private long mInitRcvd = -1;
    private long mInitSent = -1;
 
    // Whether WiFi is believed to be connected
    private boolean mIsConnected = false;

    // Are we supposed to be submitting WL15 and WL19
    private boolean mNeedWL15 = false;
    private boolean mNeedWL19 = false;

    private byte mLikelyMacAddr[] = {0, 0, 0, 0, 0, 0}; 
    /**
     * clearStateData resets this to empty, so any BSSID reported afterwards counts as a change.
     */
    private String mLastMacAddrString = ""; 
    private String mLikelySSID = ""; 
    private byte mLikelyChannel = 0; 

    private List<ScanResult> mScanList = new ArrayList<ScanResult>();
    private HashMap<String, ScanResult> mBssidToScanResult = new HashMap<String, ScanResult>();

    /**
     * WIFI_STATE_UNKNOWN falls to the default case below, so it never sets a WL23 state.
     */
    private int mConnectionState = WifiManager.WIFI_STATE_UNKNOWN;

    //Store the broadcast receiver objects so we can add or remove this receiver as we want
    private BroadcastReceiver mStateChangeReceiver;
    private BroadcastReceiver mConnectionReceiver;
    private BroadcastReceiver mSupplicantReceiver;
    private BroadcastReceiver mWifiStateReceiver;

    //--------------------------------------------------------------------------
    public WiFiReceiver(Context context, IQClient iqClient)
    {
        super(iqClient);

        mContext = context;

        // This instance always carries a zero MAC; only its ucState is updated before each submit.
        mWL17emptyMac.setPeerMacAddr(new byte[]{0,0,0,0,0,0});

        mClient.registerQueriableMetric(WL16.ID, new MetricQueryCallback()
        {
            @Override
            public void onMetricQuery(int metricID, ByteBuffer extraData)
            {
                // Refreshes the byte deltas so the query gets current values.
                updateTrafficStats();        	
                mClient.submitMetric(mWL16);
            }
        });

        mClient.registerQueriableMetric(WL17.ID, new MetricQueryCallback()
        {
            @Override
            public void onMetricQuery(int metricID, ByteBuffer extraData)
            {
                Log.d(LOG_TAG, "WL17 Query Received");
                // A query always submits, even when the state has not changed.
                submitWL17( true, SupplicantState.INVALID );
            }
        });

        mClient.registerQueriableMetric(WL18.ID, new MetricQueryCallback()
        {
            @Override
            public void onMetricQuery(int metricID, ByteBuffer extraData)
            {
                populateWL18();
                mClient.submitMetric(mWL18);
            }
        });

        mClient.registerQueriableMetric(WL23.ID, new MetricQueryCallback()
        {
            @Override
            public void onMetricQuery(int metricID, ByteBuffer extraData)
            {
                mClient.submitMetric(mWL23);
            }
        });

        mStateChangeReceiver =  new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                onStateChange(intent);
            }
        };

        mConnectionReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Log.d(LOG_TAG, "Connection " + intent.toString());
            }
        };

        //Register a broadcast receiver for supplicant state changes
        mSupplicantReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Log.d(LOG_TAG, "Supplicant Intent Received");
                SupplicantState suppState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                int suppError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                submitWL17(false, suppState != null ? suppState : SupplicantState.INVALID);
                Log.d(LOG_TAG, "Supplicant " + intent.toString() + " state " + suppState + " err " + suppError);

            }
        };

        //Register a broadcast receiver for WiFi state changes
        mWifiStateReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Log.d(LOG_TAG, "WiFi State Intent Received");
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
                int wifiPrevState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);

                if(wifiState != mConnectionState)
                {
                    mConnectionState = wifiState;
                    switch(mConnectionState)
                    {
                        case WifiManager.WIFI_STATE_DISABLING:
                            mWL23.ucState = 1;
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            mWL23.ucState = 2;
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            mWL23.ucState = 3;
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            mWL23.ucState = 4;
                            break;
                        // An unexpected value leaves ucState at its previous value, and WL23 is
                        // still submitted with it.
                        default:
                            Log.d(LOG_TAG, "Something unusual in mConnectionState. Value = " + mConnectionState);
                            break;
                    }
                    Log.d(LOG_TAG, "Submitting WL23 with state = " + mWL23.ucState);
                    mClient.submitMetric(mWL23);
                    // convertSupplicantState reads mConnectionState, so WL17 is re-evaluated after
                    // mConnectionState has been updated above.
                    submitWL17(false, SupplicantState.INVALID);
                }

                Log.d(LOG_TAG, "wifiStateChange " + intent.toString() + " now " + wifiState + " prev " + wifiPrevState);
            }
        };

        Log.d(LOG_TAG, "WiFi Receiver Created");

        // Establishes the initial WL17 state before any broadcast arrives and always submits it.
        submitWL17( true, SupplicantState.INVALID);
    }

    //--------------------------------------------------------------------------
    @Override
    protected void beginListening()
    {
        //WiFi often depends on state changes.
        IntentFilter stateFilter = new IntentFilter();
        stateFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mStateChangeReceiver, stateFilter);

        IntentFilter connectionFilter = new IntentFilter();
        connectionFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
        mContext.registerReceiver(mConnectionReceiver, connectionFilter);

        //Start receiving Supplicant alerts
        IntentFilter supplicantFilter = new IntentFilter();
        supplicantFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mSupplicantReceiver, supplicantFilter);

        //Start receiving WiFi Alerts
        IntentFilter wifiStateFilter = new IntentFilter();
        wifiStateFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mWifiStateReceiver, wifiStateFilter);

        Log.d(LOG_TAG, "WiFiReceiver registered");
    }

    //--------------------------------------------------------------------------
    @Override
    protected void endListening()
    {
        //No longer receive state changes.
        mContext.unregisterReceiver(mStateChangeReceiver);
        mContext.unregisterReceiver(mConnectionReceiver);
        mContext.unregisterReceiver(mSupplicantReceiver);
        mContext.unregisterReceiver(mWifiStateReceiver);
        Log.d(LOG_TAG, "WiFiReceiver unregistered");
    }

    //--------------------------------------------------------------------------
    @Override
    protected int[] getMetricList() 
    {
        return METRIC_IDS;
    }

    //--------------------------------------------------------------------------
    private WifiManager getWifiManager()
    {
        return (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
    }

    //--------------------------------------------------------------------------
    private byte convertSupplicantState(SupplicantState suppState)
    {
        byte mtrState = WL17.STATE_UNKNOWN;

        //Set the enum value of these states
        if(mConnectionState == WifiManager.WIFI_STATE_DISABLED)
        {
            //We want to override all of the other states if Wifi is disabled;
            mtrState = WL17.STATE_DISABLED; 
        }
        else
        {
            switch (suppState)
            {
            case DISCONNECTED:       mtrState = WL17.STATE_DISASSOCIATED; break;
            case DORMANT:            mtrState = WL17.STATE_DORMANT; break;
            case UNINITIALIZED:      mtrState = WL17.STATE_DISABLED; break;
            case INACTIVE:           mtrState = WL17.STATE_INACTIVE; break;
            case FOUR_WAY_HANDSHAKE: mtrState = WL17.STATE_FOUR_WAY_HANDSHAKE; break;
            case ASSOCIATING:        mtrState = WL17.STATE_ASSOCIATING; break;
            case ASSOCIATED:         mtrState = WL17.STATE_ASSOCIATED; break;
            case GROUP_HANDSHAKE:    mtrState = WL17.STATE_GROUP_HANDSHAKE; break; 
            // COMPLETED maps to 4 only after a CONNECTED network-state broadcast has set
            // mIsConnected. Before that, and during SCANNING, the previous state is kept, so
            // neither causes a state change.
            case COMPLETED:
                if( mIsConnected )
                    mtrState = WL17.STATE_AUTHENTICATED;
                else
                    mtrState = mWL17.ucState;   // don't change what we already believe
                break;
            case SCANNING:
                mtrState = mWL17.ucState;   // don't change what we already believe
                break;
            case INVALID: 
            default:
                mtrState = WL17.STATE_UNKNOWN; break;  // default to invalid
            }
        }
        return mtrState;
    }

    //--------------------------------------------------------------------------
    private synchronized void onStateChange( Intent intent )
    {
        Log.d(LOG_TAG, "State Change Intent Received");
        NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if ( ni != null )
        {
            // DISCONNECTED clears mIsConnected before guessAtBSSID, so the later submitWL17 calls
            // no longer re-snapshot traffic baselines.
            if (ni.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED )
            {
                mIsConnected = false;
            }

            //Reconfirm this fresh data when the system might have more to say.
            guessAtBSSID();

            // mIsConnected is set before submitWL17, so a COMPLETED supplicant state now maps to
            // 4. doWL15 then closes any WL14 that handleStateChange left open.
            if ( ni.getDetailedState() == NetworkInfo.DetailedState.CONNECTED )
            {
                mIsConnected = true;
                //Re-query for status when connected so correctly connected state is determined
                submitWL17( false, SupplicantState.INVALID);
                doWL15( "Success", true );
            }
        }
    }

    //--------------------------------------------------------------------------
    private void doWL14()
    {
        Log.d(LOG_TAG, "doWL14()");
        // Only one WL14 is sent per attempt. Repeated connecting states (3, 5, 6, 7) do nothing
        // until WL15 closes it.
        if (! mNeedWL15)
        {
            //There are parts of this metric that remain the same.  
            //rather than allocate a new one every time, clear portions of the reused variable.
            mWL14.clear();      

            mWL14.setModeInfrastructure();
            mWL14.setPeerMacAddr(mLikelyMacAddr);
            mWL14.setChannel(mLikelyChannel);
            mWL14.setSsid(mLikelySSID);
            mClient.submitMetric(mWL14);
            mNeedWL15 = true;   // when we finish a WL14, we always need a WL15

            mWL15.clear();      //WL15 will always follow WL14.  Go ahead and clear it.
            mWL19.clear();
        }
    }

    //--------------------------------------------------------------------------
    private void doWL15( String result, boolean connectionSuccess )
    {   
        Log.d(LOG_TAG, "doWl15( " + result + " , " + Boolean.toString(connectionSuccess) + " )");
        if (mNeedWL15)
        {
            mWL15.setPeerMacAddr( mLikelyMacAddr );
            mWL15.setSsid(mLikelySSID);
            mWL15.setResult(result + findDisassociationReason());

            mNeedWL15 = false; // always get turned off
            mClient.submitMetric(mWL15);    //submit this metric to the IQClient
            // doWL15() is called before doWL19() by handleStateChange()
            if( ! mNeedWL19 )   // if no WL19 is pending, start Traffic Stats for the next state
                beginTrafficStats();
            // If connection was successful, enable WL19 so that we get a reason when disconnecting
            if( connectionSuccess )
            	mNeedWL19 = true;
        }
    }


    /************************************************************************
     * Submit WL19 if mNeedWL19 is true, then always reset the traffic stats
     * and the likely network values.
     */
    private void doWL19(String reason)
    {
        Log.d(LOG_TAG, "doWl19( " + reason + " ), with mNeedWL19 = " + Boolean.toString(mNeedWL19));
        if (mNeedWL19)
        {
            mWL19.setPeerMacAddr( mLikelyMacAddr );
            mWL19.szSsid = mLikelySSID;
            updateTrafficStats();
            mWL19.setBytesRcvd(mWL16.dwBytesRcvd);
            mWL19.setBytesSent(mWL16.dwBytesSent);
            mWL19.setReason( reason + findDisassociationReason());
            mClient.submitMetric( mWL19 );
            mWL19.clear();	// clear before end traffic stats to enable buffer reuse
            mNeedWL19 = false;  // did this one
        }
        // always reset traffic stats regardless of whether WL19 was needed
        endTrafficStats();
    }



    //--------------------------------------------------------------------------
    public synchronized void handleStateChange( byte oldWL17state, byte newWL17state )
    {
        Log.d(LOG_TAG, "oldState " + oldWL17state + " newstate " + newWL17state + " mNeedWL15 " + mNeedWL15 );
        switch (newWL17state)
        {
        // Fall-through is intended. A pending WL15 is closed as a failure first, because doWL14
        // does nothing while mNeedWL15 is set. Only after that can a new WL14 start for what may
        // be a roam.
        case WL17.STATE_ASSOCIATING:
            // If we're moving from connected or connecting to associating, it's ambiguous what's going on.
            // Possibly this is a roaming event, so put the current WL14/WL15 ending message in the result
            if  (mNeedWL15)
            {
                String oldString = WL17.stateToString(oldWL17state);
                mIsConnected = false;
                doWL15("failure: previous state was :" + oldString , false);
            }
            // fall through to the normally right actions for this event
        case WL17.STATE_FOUR_WAY_HANDSHAKE:
        case WL17.STATE_ASSOCIATED:
        case WL17.STATE_GROUP_HANDSHAKE:
            doWL14();
            break;
        case WL17.STATE_AUTHENTICATED:
            // normal good completion path into the connected state
            doWL14();
            // If a WL14 is already pending, doWL14 does nothing and doWL15 closes that attempt as
            // a success. If none is pending, the pair is emitted together. A successful WL15 sets
            // mNeedWL19, so the next disconnect reports a reason.
            doWL15( "Success", true );
            break;
        case WL17.STATE_DISABLED:
        case WL17.STATE_DISASSOCIATED:
        case WL17.STATE_DORMANT:
        case WL17.STATE_INACTIVE:
            // something bad happened, kill pending WL15 if any
            String oldString = WL17.stateToString(oldWL17state);
            mIsConnected = false;
            // doWL15 must run before doWL19. doWL15 only restarts traffic stats when no WL19 is
            // pending. doWL19 then always ends traffic stats and clears the likely MAC, SSID and
            // channel.
            doWL15( "failure: previous state was :" + oldString, false );
            // if we get one of these, kill the pending WL19 if any
            doWL19(WL17.stateToString(oldWL17state));
            break;
        default:
            break;
        }
    }


    //--------------------------------------------------------------------------
    private void convertMacStringToBytes(byte[] macBytes, String hexMacString)
    {
        Log.d(LOG_TAG, "convertMacStringToBytes: " + hexMacString );
        ConvertMacStringToBytes.convert( mContext, macBytes, hexMacString );
    }

    //--------------------------------------------------------------------------
    private void clearStateData()
    {
        // A new six-byte array is allocated rather than zeroing the current one.
        // convertMacStringToBytes later writes into this array in place.
        mLikelyMacAddr = new byte[]{0,0,0,0,0,0}; 
        mLastMacAddrString = "";
        mLikelySSID = "";
        mLikelyChannel = 0;
    }

    /************************************************************************
     * Clear WL16 variable and state data, and reset traffic stats baseline values to -1
     */
    private void endTrafficStats()
    {
        mWL16.clear();
        clearStateData();
        mInitRcvd = -1;
        mInitSent = -1;
    }


    /************************************************************************
     * If mInitRcvd or mInitSent has not been initialized, update them
     */
    private void checkForTrafficInit()
    {
        // Called only while connected. A baseline still at -1 is re-read and reported through
        // LO11. While the counter keeps returning -1, this repeats on each submitWL17.
        if( mInitRcvd == -1)
        {
            mInitRcvd = TrafficStats.getWifiRxBytes();
            Log.d("IQAgent", "UNSUPPORTED was seen for WiFiRxBytes at WL15, checking again.");
            mLO11.mMetric = WL19.ID;
            mLO11.mInformation = "Wifi RxBytes was invalid at WL15 is now:" + mInitRcvd;
            mClient.submitMetric(mLO11);
        }
        if(mInitSent == -1)
        {
            mInitSent = TrafficStats.getWifiTxBytes();
            Log.d("IQAgent", "UNSUPPORTED was seen for WiFiTxBytes at WL15, checking again.");
            mLO11.mMetric = WL19.ID;
            mLO11.mInformation = "Wifi TxBytes was invalid at WL15 is now:" + mInitSent;
            mClient.submitMetric(mLO11);		
        }
    }
    /************************************************************************
     * When Connection/transfer/state begins snapshot the current traffic values,
     * later compared to the actual values when ending the session, to get traffic
     * details for payload size.
     */
    private void beginTrafficStats()
    {
        mWL16.clear();
        mInitRcvd = TrafficStats.getWifiRxBytes();
        mInitSent = TrafficStats.getWifiTxBytes();
        Log.d(LOG_TAG, "beginTrafficStats() mInitRcvd = " + Long.toString(mInitRcvd) + ", mInitSent = " + Long.toString(mInitSent));
    }

    /************************************************************************
     * Perform the math which gets the final traffic stats
     */
    private int generateTrafficValue(long currentValue, long initialValue)
    {
        // The result is cast to int, which keeps only the low 32 bits. Example: a
        // 3,000,000,000-byte delta becomes -1,294,967,296 as an int, which has the same bit
        // pattern as 3,000,000,000 unsigned. 0xffffffff is never produced, and a negative delta
        // such as a counter reset gives 0.
        long rValue = currentValue - initialValue;
        if( rValue < 0 )
            rValue = 0;  // 0 can indicate problems
        else if (rValue > 0xfffffffeL )
            rValue = 0xfffffffeL;   // clamp on overflow

        return (int)rValue;
    }

    /************************************************************************
     * Update the ending traffic values recorded in WL16.
     */
    private void updateTrafficStats()
    {
        // A -1 baseline means no traffic session is running. WL16 then keeps its cleared or last
        // values.
        if ( mInitRcvd != -1 && mInitSent != -1 )
        {
            mWL16.setPeerMacAddr(mLikelyMacAddr);
            long rcvdBytesSnapshot = TrafficStats.getWifiRxBytes();
            // A -1 snapshot is treated as unavailable and leaves that direction's previous value
            // in WL16.
            if (rcvdBytesSnapshot != -1)
                mWL16.dwBytesRcvd = generateTrafficValue(rcvdBytesSnapshot, mInitRcvd);
            long sentBytesSnapshot = TrafficStats.getWifiTxBytes();
            if (sentBytesSnapshot != -1)
                mWL16.dwBytesSent = generateTrafficValue(sentBytesSnapshot, mInitSent);
        }
        Log.d(LOG_TAG, "updateTrafficStats() bytesRecvd = " + Long.toString(mWL16.dwBytesRcvd) + ", bytesSent = " + Long.toString(mWL16.dwBytesSent));
    }

    //--------------------------------------------------------------------------
    private NetworkInfo getWifiNetworkInfo()
    {
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService( Context.CONNECTIVITY_SERVICE );
        return cm != null ? cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI ) : null;
    }

    //--------------------------------------------------------------------------
    private String findDisassociationReason()
    {
        String rval = "";

        NetworkInfo ni = getWifiNetworkInfo();
        if (ni != null)
        {
            String reason = ni.getReason();
            if ( reason != null )
            {	
                rval = ": " + reason;
            }	
        }

        return rval;
    }

    //--------------------------------------------------------------------------
    private synchronized void submitWL17( boolean toServer, SupplicantState givenState )
    {
        byte newState;
        SupplicantState newSupplicantState;

        // INVALID means the caller has no state, and the current state is read from WifiManager
        // instead.
        if ( givenState != SupplicantState.INVALID )
        {
            newSupplicantState = givenState;
        }
        else
        {
            Log.d(LOG_TAG, "submitWL17() retrieving supplicant state from API");
            WifiInfo wi = getWifiManager().getConnectionInfo();

            if ( wi == null )
            {
                // Keep the invalid state when no connection info is available
                newSupplicantState = givenState;
            }
            else
            {
                newSupplicantState = wi.getSupplicantState();
            }
        }

        // Runs before the conversion and before setPeerMacAddr. It can close a pending WL19 on a
        // BSSID change, and it sets the MAC that WL17 carries.
        guessAtBSSID();
        newState = convertSupplicantState( newSupplicantState );
        Log.d(LOG_TAG, "new supplicant state: " + newSupplicantState.name() );
        mWL17.setPeerMacAddr(mLikelyMacAddr);

        // handleStateChange receives the old state before ucState is overwritten. Any change
        // forces a submit even when the caller passed false.
        if ( newState != mWL17.ucState )
        {
            Log.d(LOG_TAG, "Supplicant state change");
            handleStateChange(mWL17.ucState, newState);
            // Set these here, not in handleStateChange, to make sure they get updated 
            // before anyone queries mWL17.
            mWL17.ucState = newState;
            toServer = true;
        }

        if ( toServer )
        {
            Log.d(LOG_TAG, "Submit WL17 with state " + WL17.stateToString(mWL17.ucState));
            // In these states the mac address lookup can fail and we can submit garbage,
            // so submit a metric with an empty mac instead.
            if(mWL17.ucState == WL17.STATE_DISABLED || mWL17.ucState == WL17.STATE_DORMANT || mWL17.ucState == WL17.STATE_INACTIVE)
            {
                mWL17emptyMac.ucState = mWL17.ucState;
                mClient.submitMetric(mWL17emptyMac);
            }
            else
            {
                mClient.submitMetric(mWL17);
            }
        }
        // The traffic baseline may have been reset by a MAC change, so it is re-taken here while
        // connected.
        if( mIsConnected )
            checkForTrafficInit();
    }


    /**
     * WifiManager lists may be null, and this lets the for-each loops treat null as empty.
     */
    static private <T> Iterable<T> emptyIfNull(Iterable<T> iterable) 
    {
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }


    /************************************************************************
     * Gather the available WiFi networks, strongest first, and fill out 
     * WL18 metric object
     */
    private synchronized void populateWL18()
    {
        int i;

        List<String> bssIDsForWiFiInfoCompare = new ArrayList<String>();
        List<WL18.bssInfo> bss;
        updateScanResults();

        // At most 15 networks are reported, the strongest first.
        int bssSize = Math.min(WL18.MAX_BSS_RECORDS, mScanList.size());
        bss = new ArrayList<WL18.bssInfo>(bssSize);
        for (i = 0; i < bssSize; i++)
        {
            ScanResult scan = mScanList.get(i);		
            WL18.bssInfo newBss = new WL18.bssInfo();            

            newBss.szSsid = scan.SSID;
            bssIDsForWiFiInfoCompare.add(scan.SSID);
            convertMacStringToBytes(newBss.strBssId, scan.BSSID);
            newBss.szCapabilities = scan.capabilities;
            newBss.setChanFromFreq(scan.frequency);
            // With 16 levels the result is 0 to 15. Anything outside that range is encoded as -1.
            int rssiLvl = WifiManager.calculateSignalLevel(scan.level, 16);
            newBss.ucRssi = (rssiLvl >= 0 && rssiLvl <= 15) ? (byte)rssiLvl : (byte)-1;
            bss.add(newBss);
            Log.d(LOG_TAG, "WL18 metric encoding: " + scan.toString());
        }

        //Assign the finished-populated array of BSS' to mWL18
        mWL18.tBssInfo = bss.toArray(new WL18.bssInfo[bss.size()]);
    }   

    //--------------------------------------------------------------------------
    private synchronized void updateScanResults()
    {
        mBssidToScanResult.clear();
        mScanList.clear();
        try
        {
            mScanList = getWifiManager().getScanResults();  // might throw exception
            if ( mScanList == null ) 
            {
                mScanList = new ArrayList<ScanResult>();
            }                   
            //Sort the scan results by highest RSSI to lowest.
            Comparator<ScanResult> comp = new Comparator<ScanResult>() 
            {
                @Override
                public int compare(ScanResult lhs, ScanResult rhs)
                {
                    return WifiManager.compareSignalLevel(lhs.level, rhs.level);
                }
            };

            // reverseOrder makes the list strongest signal first; populateWL18 relies on this
            // order.
            Collections.sort(mScanList, Collections.reverseOrder(comp));  //sort the ScanList by SignalLevel descending            
            mBssidToScanResult.clear();
            //Create a hashed lookup table by BSSID
            for ( ScanResult scan : emptyIfNull(mScanList) )
            {
                // The list is sorted strongest first, so when a BSSID appears twice, the weaker,
                // later entry wins.
                mBssidToScanResult.put(scan.BSSID, scan);
                Log.d(LOG_TAG, "WL18 Scan Saw:" + scan.BSSID);
            }    
        }
        catch (Exception e)
        {
            mBssidToScanResult.clear();
            Log.d(LOG_TAG, "WL18 ScanResults exception"); 
        }
    }

    //--------------------------------------------------------------------------
    private void guessAtBSSID()
    {
        //The current android connection's Bssid is clearly the answer, if available
        WifiInfo wi = getWifiManager().getConnectionInfo();
        String wiBssid = wi != null ? wi.getBSSID() : null;

        // With no BSSID from the current connection, the likely MAC, SSID and channel stay as they
        // are.
        if ( wiBssid != null )
        {
            updateScanResults();
            Log.d(LOG_TAG, "WifiInfo knows the Bssid");
            // This runs before the lookup because a BSSID change can close a pending WL19 and
            // clear the SSID and channel.
            checkForMacStringChanges(wiBssid);
            if ( mBssidToScanResult == null )
            {
                //Without scan results, the zeroed values will have to suffice
            }
            else if ( mBssidToScanResult.containsKey(wiBssid) )
            {
                //Both a connection and scan result
                Log.d(LOG_TAG, "found WifiInfo Bssid");
                setLikelyNetworkValues( mBssidToScanResult.get(wiBssid) );
            }
            else
            {
                // The connected BSSID is missing from the scan results. The fallback is the
                // enabled configured network with the highest priority whose BSSID was scanned,
                // and among equal priorities the first one seen wins.
                findHighestPriority();
            }
        }
    }

    //--------------------------------------------------------------------------
    private void findHighestPriority()
    {
        List<WifiConfiguration> wcl = getWifiManager().getConfiguredNetworks();

        WifiConfiguration hp = null;
        for ( WifiConfiguration wc : emptyIfNull(wcl) )
        {
            if( wc.status != WifiConfiguration.Status.DISABLED && mBssidToScanResult.containsKey(wc.BSSID) )
            {
                if (hp == null || wc.priority > hp.priority)
                {
                    Log.d(LOG_TAG, "new hp " + wc.priority + " for " + wc.SSID);
                    hp = wc;
                }
            }	
        }

        if ( hp != null )
        {
            Log.d(LOG_TAG, "WifiConfiguration best Priority BSSID");
            setLikelyNetworkValues( mBssidToScanResult.get(hp.BSSID) );
        }
    }

    //--------------------------------------------------------------------------
    private void setLikelyNetworkValues(ScanResult sr)
    {
        Log.d(LOG_TAG, "set likely to  " + sr.BSSID);
        // checkForMacStringChanges can clear the SSID and channel through doWL19, so they must be
        // assigned after it.
        checkForMacStringChanges(sr.BSSID);
        mLikelySSID = sr.SSID;
        mLikelyChannel = WL14.frequencyToChannel(sr.frequency);
    }        

    //--------------------------------------------------------------------------
    private void checkForMacStringChanges(String newMac)
    {
        // doWL19 runs before mLastMacAddrString is set. Its endTrafficStats calls clearStateData,
        // which would wipe the new string and the MAC array. The pending WL19 is submitted with
        // the old MAC, and the new bytes go into the fresh array that clearStateData allocated.
        if ( newMac != null && newMac.compareTo(mLastMacAddrString) != 0 )
        {
            //The API changed out from under us and we should close all pending WL19's
            doWL19("API reported mac change");
            mLastMacAddrString = newMac;
            convertMacStringToBytes(mLikelyMacAddr, newMac); 
        }
    }
}
