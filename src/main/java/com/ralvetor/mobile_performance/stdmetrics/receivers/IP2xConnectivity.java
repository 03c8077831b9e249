package com.ralvetor.mobile_performance.stdmetrics.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.MetricQueryCallback;
import com.ralvetor.mobile_performance.client.ReceiverMetricSource;
import com.ralvetor.mobile_performance.client.metrics.ip.IP20;
import com.ralvetor.mobile_performance.client.metrics.ip.IP21;
import com.ralvetor.mobile_performance.client.metrics.ip.IP22;
import com.ralvetor.mobile_performance.client.metrics.ip.IP23;
import com.ralvetor.mobile_performance.client.metrics.ip.IP24;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * For each network type and subtype, reports attempt (IP20), connected (IP21), disconnected
 * (IP22), detailed-state changes (IP23) and failure reasons (IP24).
 */
public class IP2xConnectivity extends ReceiverMetricSource {
    private Context mContext;

    private IP20 mIP20 = new IP20();
    private IP21 mIP21 = new IP21();
    private IP22 mIP22 = new IP22();
    private IP23 mIP23 = new IP23();
    private IP24 mIP24 = new IP24();
    private BroadcastReceiver mReceiver;

    private static final String LOG_TAG = "IQAgent-IP2xConnectivity";
    private static final int[] METRIC_IDS =
        {IP20.ID, IP21.ID, IP22.ID, IP23.ID, IP24.ID};

    //Private inner class definition to hold the states for this object:
    //There is a single instance of IP2xState for each (type/subtype) code.
    private enum State
    {
        /**
         * INACTIVE is the initial state and the state after IP22. ATTEMPTING follows IP20, and
         * COMPLETE follows IP21.
         */
        ATTEMPTING,
            COMPLETE,
            INACTIVE,
    };
    private static class IP2xState
    {
        public State status = State.INACTIVE;
        /**
         * -1 is never an ordinal, so the first IP23 for a network is always sent.
         */
        public int lastState = -1;
        /**
         * Empty, so the first non-empty reason is always reported.
         */
        public String lastReason = "";
    }

    //start and stop can happen multiple times during this class's life, so the "last seen
    //states" are kept here rather than in the start method, where a stop/start would reset them.
    //For instance: IP21 is sent, then stop, then start: If IP23 comes after started and says that
    //the state you're in is connected then we shouldn't re-send IP21 just because we stopped.
    //The map is the "remembered" state per type/subtype.

    private static final int RESET_STATE = -1;
    /**
     * Keyed by makeIndex. Entries are never removed, so state outlives stop and start.
     */
    private Map<Long, IP2xState> mStateMap =
        Collections.synchronizedMap(new HashMap<Long, IP2xState>());

    public IP2xConnectivity( Context aContext, IQClient aClient )
    {
        super( aClient );

        mContext = aContext;
        //For the query call, which only pertains to the IP23 metric
        this.mClient.registerQueriableMetric( IP23.ID, new MetricQueryCallback(){
                @Override
                public void onMetricQuery( int metricID, ByteBuffer extraData) {
                    Log.d(LOG_TAG, "IP23 query");
                    queryIP23();
                }
            } );

        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive( Context c, Intent i )
            {
                Log.d(LOG_TAG, "Connection " + i.toString());
                onStateChange( i );
            }
        };

        Log.d(LOG_TAG, "Connectivity Receiver Created");
    }


    @Override
    protected void beginListening()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction( ConnectivityManager.CONNECTIVITY_ACTION );

        mContext.registerReceiver( mReceiver, filter );
        Log.d(LOG_TAG, "ConnectivityReceiver registered");
    }

    @Override
    protected void endListening()
    {
        mContext.unregisterReceiver( mReceiver );
        Log.d(LOG_TAG, "ConnectivityReceiver unregistered");
    }

    //return the list of metrics which this ReceiverMetricSource supports
    @Override protected int[] getMetricList() {
        return METRIC_IDS;
    }

    //The full index will correspond to the (type/subtype) pair.  I'll use a long and make the
    //big half the type and the subtype is the little half:

    private long makeIndex( int type, int subType )
    {
        long index, bigHalf, littleHalf;

        bigHalf   = type;
        bigHalf   = bigHalf << 32;

        // Masking keeps a negative subtype from sign-extending over the type bits. For example,
        // type 1 with subtype 3 gives 0x0000000100000003.
        littleHalf = 0xFFFFFFFFL & subType;

        index = bigHalf | littleHalf;

        return index;
    }
    private int getType( long index )
    {
        // The arithmetic shift returns the type with its sign.
        return (int)(index >> 32);
    }
    private int getSubtype( long index )
    {
        long mask = (long)0xFFFFFFFF;
        // The int cast keeps the low 32 bits, returning the subtype given to makeIndex.
        return (int)( mask & index );
    }

    private void transitionState( NetworkInfo ni, long id )
    {
        // IP23 is handled first, so the detailed state is reported before IP20, IP21 or IP22.
        NetworkInfo.DetailedState state = ni.getDetailedState();
        //every state change is reported through IP23 first
        doIP23( state, id );
        switch( state )
        {
        case CONNECTING:
        case OBTAINING_IPADDR:
        case AUTHENTICATING:
            Log.d(LOG_TAG, "Saw IP20 on it's own");
            doIP20( id );
            break;
        case CONNECTED:
            //note, networkInfo has a "isConnected" method too!
            doIP21( id );
            break;
        case DISCONNECTED:
        case FAILED:
        case IDLE:
        case SUSPENDED:
            doIP22( id );
            // IP24 is checked regardless of whether IP22 was sent.
            doIP24( ni, id );
            break;
        case SCANNING:
            //do nothing!
            break;
        default:
            // Later DetailedState values are reported only through IP23.
            Log.d( LOG_TAG, "State beyond GingerBread not supported:" + state.name() );
            break;
        }
    }

    private IP2xState getStateVars( long id )
    {
        // Every caller holds the instance lock, so this check-then-put does not race.
        IP2xState stateVars;

        //A new type of net state?
        if(!mStateMap.containsKey( id ))
        {
            stateVars = new IP2xState();
            mStateMap.put( id, stateVars );
            Log.d(LOG_TAG, "IP2x first instance of id:" + id );
        }
        else
            stateVars = mStateMap.get( id );
        return stateVars;
    }

    private void doIP20( long id )
    {
        IP2xState stateVars = getStateVars( id );

        // IP20 is sent once per attempt, until IP22 returns the network to INACTIVE.
        if( stateVars.status == State.INACTIVE )
        {
            stateVars.status  = State.ATTEMPTING;
            mIP20.lNetType = getType( id );
            mIP20.lNetSubType = getSubtype( id );
            mClient.submitMetric( mIP20 );
        }
    }

    private void doIP21( long id )
    {
        IP2xState stateVars = getStateVars( id );

        doIP20( id );
        // IP21 is sent once per connection.
        if( stateVars.status != State.COMPLETE )
        {
            stateVars.status  = State.COMPLETE;
            mIP21.lNetType = getType( id );
            mIP21.lNetSubType = getSubtype( id );
            mClient.submitMetric( mIP21 );
        }
    }

    private void doIP22( long id )
    {
        IP2xState stateVars = getStateVars( id );

        // IP22 is sent only if IP20 or IP21 was sent before it.
        if( stateVars.status != State.INACTIVE )
        {
            stateVars.status  = State.INACTIVE;
            mIP22.lNetType = getType( id );
            mIP22.lNetSubType = getSubtype( id );
            mClient.submitMetric( mIP22 );
        }
    }

    private void doIP24( NetworkInfo ni, long id )
    {
        String reason = ni.getReason();

        IP2xState stateVars = getStateVars( id );

        //There only needs to be one failure per continuous stream of the exact same reason.
        if( reason != null && !reason.isEmpty() //is reason met
            && (reason.compareTo( stateVars.lastReason ) != 0) ) //has it not already been reported
        {
            mIP24.lNetType = getType( id );
            mIP24.lNetSubType = getSubtype( id );
            mIP24.szReason = reason;
            stateVars.lastReason = reason;
            mClient.submitMetric( mIP24 );
        }
    }

    private void doIP23( NetworkInfo.DetailedState state, long id )
    {
        IP2xState stateVars = getStateVars( id );

        // The state code is the enum ordinal, so it depends on the declaration order of
        // NetworkInfo.DetailedState.
        int newState = state.ordinal();

        Log.d(LOG_TAG,"IP23 state seen:"+state.name()+" ord:"+ newState+" last State:"+ stateVars.lastState );
        if( newState != stateVars.lastState )
        {
            stateVars.lastState = newState;
            mIP23.lNetType = getType( id );
            mIP23.lNetSubType = getSubtype( id );
            mIP23.lState   = newState;
            mClient.submitMetric( mIP23 );
        }
    }

    private void processNetworkInfo( NetworkInfo ni ) {
        if( ni != null )
        {
            long index = makeIndex( ni.getType(), ni.getSubtype() );

            Log.d(LOG_TAG, "IP2x type:"+ ni.getType() + " subtype:"+ ni.getSubtype()+ " subName:"+ ni.getSubtypeName());
            transitionState( ni, index );
        }
    }
    /**
     * Synchronized with queryIP23, so broadcasts and queries do not interleave the state updates.
     */
    private synchronized void onStateChange( Intent intent )
    {
        //the intent may carry both the changed network and the other network
        processNetworkInfo( intent.getParcelableExtra( ConnectivityManager.EXTRA_NETWORK_INFO ) );
        processNetworkInfo(intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO));

        // Rescans every network, catching changes on networks the intent did not carry.
        checkEverything();
    }

    //This is called in the "Query" event for IP23, and ONLY IP23.  We want to invalidate
    //the last state we saw for IP23 ONLY.  This way the current state is reported again
    //for all types/subtypes observed.
    private void invalidateOldStates()
    {
        for( IP2xState s : mStateMap.values() )
        {
            // Only lastState is reset. Status and lastReason are kept, so IP20, IP21, IP22 and
            // IP24 are not resent by a query.
            s.lastState = RESET_STATE;
        }
    }

    ///Handle query for IP23
    private synchronized void queryIP23()
    {
        invalidateOldStates();
        checkEverything();
    }

    private void checkEverything()
    {
        ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService( Context.CONNECTIVITY_SERVICE );

        if( cm != null )
        {
            NetworkInfo[] niList = cm.getAllNetworkInfo();

            // processNetworkInfo skips null entries.
            for( NetworkInfo ni : niList )
                processNetworkInfo( ni );
        }
    }
}
