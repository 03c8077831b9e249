/*
 * Tracks the connection state of each network interface type and reports it as IP1C metrics. A
 * matching broadcast makes the receiver ask ConnectivityManager for every NetworkInfo. Each type
 * is mapped to one of six cached IP1C records and each DetailedState to an IP1C state byte, and a
 * record is submitted only when its state byte changes. The cached records persist between
 * broadcasts, so they also hold the last reported state, and a client query resubmits every record
 * whose link type is known. The query callback is registered once in the constructor, while the
 * broadcast receiver is attached and detached by beginListening and endListening.
 */
package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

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
import com.ralvetor.mobile_performance.client.metrics.ip.IP11;
import com.ralvetor.mobile_performance.client.metrics.ip.IP1C;
import com.ralvetor.mobile_performance.stdmetrics.TelephonyUtil;

import java.nio.ByteBuffer;

public class IPInterfaceStateReceiver extends ReceiverMetricSource {
	
	private Context mContext;
	private static final int[] METRIC_IDS
		= new int[]{IP1C.ID};
	
	/**
	 * There is one record per slot, indexed by the INTERFACE_* constants below. Slot 0 serves
	 * every connection type that getInterfaceByType has no case for, so all such types share one
	 * record and overwrite it.
	 */
	private IP1C[] mIp1cArray = new IP1C[]
		{ new IP1C(),
		  new IP1C(),
		  new IP1C(),
		  new IP1C(),
		  new IP1C(),
		  new IP1C()
		};
	
	/**
	 * These are indexes into mIp1cArray, not values sent in the metric, and they must stay within
	 * 0..5 to match the six records.
	 */
	private static final int INTERFACE_UNKNOWN = 0;
	private static final int INTERFACE_MOBILE = 1;
	private static final int INTERFACE_WIFI = 2;
	private static final int INTERFACE_WIMAX = 3;
	private static final int INTERFACE_BLUETOOTH = 4;
	private static final int INTERFACE_ETHERNET = 5;
	
	/*
	 * Map Intent result to OSS universal constant
	 */
	private static byte translateDetailedState(NetworkInfo.DetailedState theState) {
		// A state with no case below translates to 0.
		byte translatedState;
		switch (theState) {
		// Reduce DetailedState.* to OSS universal constants.
		// TODO: Extrapolate these into a look up table.
		case AUTHENTICATING:
		    translatedState = IP1C.IP_INTERFACE_STATE_AUTHENTICATING;
		    break;
		case BLOCKED:
		    translatedState = IP1C.IP_INTERFACE_STATE_BLOCKED;
		    break;
	    case CAPTIVE_PORTAL_CHECK:
	        translatedState = IP1C.IP_INTERFACE_STATE_CAPTIVE_PORTAL_CHECK;
	        break;
		case CONNECTED:
		    translatedState = IP1C.IP_INTERFACE_STATE_CONNECTED;
		    break;
	    case CONNECTING:
	        translatedState = IP1C.IP_INTERFACE_STATE_CONNECTING;
	        break;
		case DISCONNECTED:
		    translatedState = IP1C.IP_INTERFACE_STATE_DISCONNECTED;
		    break;
		case DISCONNECTING:
		    translatedState = IP1C.IP_INTERFACE_STATE_DISCONNECTING;
		    break;
		case FAILED:
		    translatedState = IP1C.IP_INTERFACE_STATE_FAILED;
		    break;
		case IDLE:
		    translatedState = IP1C.IP_INTERFACE_STATE_IDLE;
		    break;
		case OBTAINING_IPADDR:
		    translatedState = IP1C.IP_INTERFACE_STATE_OBTAINING_IP_ADDR;
		    break;
		case SCANNING:
		    translatedState = IP1C.IP_INTERFACE_STATE_SCANNING;
		    break;
		case SUSPENDED:
		    translatedState = IP1C.IP_INTERFACE_STATE_SUSPENDED;
		    break;
		case VERIFYING_POOR_LINK:
		    translatedState = IP1C.IP_INTERFACE_STATE_POOR_LINK;
		    break;
		default:
			translatedState = 0;
		}
		return translatedState;
	}

	/*
	 * Submit only interfaces whose link type has been set
	 */
	private void submitIP1C(IP1C theInterface) {
		// This skips records whose ucLink equals IPLINK_UNKNOWN. That includes the slot-0 record,
		// which getInterfaceType always gives IPLINK_UNKNOWN, so a query never reports
		// unrecognised types.
		if (theInterface.ucLink != IP11.IPLINK_UNKNOWN) {
		    mClient.submitMetric(theInterface);   
		}
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public synchronized void onReceive(Context context, Intent intent) {
			Log.d("IQAgent", "IPInterfaceStateReceiver.onReceive() called with intent: " + intent.toString());
			handleDetailedStates();
		}
	};

	/*
	 * Loop through all interfaces and handle
	 * DetailedStates
	 */
	private void handleDetailedStates() {
    	// The intent's extras are not read; every broadcast triggers a fresh snapshot of all
    	// networks, so one broadcast can submit changes for several interfaces.
    	ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    	if (null != cm) {
    		NetworkInfo availableNetworks[] = cm.getAllNetworkInfo();
    		for (NetworkInfo nwi: availableNetworks) {
    			handleInterfaceDetailedState(nwi);
    		}
    	}
	}

	/*
	 * Split interface and state
	 * Translate to OSS types
	 * StateChange handler
	 */
	private void handleInterfaceDetailedState(NetworkInfo nwi) {
		int connectionType = nwi.getType();
		NetworkInfo.DetailedState newState = nwi.getDetailedState();
		byte currentState = translateDetailedState(newState);
		handleInterfaceStateChange(connectionType, currentState);
	}

	private void handleInterfaceStateChange(int connectionType, byte currentState) {
		IP1C currentInterface = getInterfaceByType(connectionType);
		// Comparing with the cached byte suppresses repeats. For example, Wi-Fi reporting
		// CONNECTED twice submits once, and a later DISCONNECTING submits again. The link type is
		// re-read on each change, so a mobile record carries the TelephonyUtil link type current
		// at that submission.
		if (currentState != currentInterface.ucIpIntfState) {
			Log.d("IQAgent", "IPInterfaceStateReceiver.handleInterfaceStateChange(), submitting IP1C");
			currentInterface.ucIpIntfState = currentState;
			currentInterface.ucLink = getInterfaceType(connectionType);
			// Submit
			mClient.submitMetric(currentInterface);
		}

	}

	/*
	 * Translate from ConnectivityManager.TYPE_*
	 * to IP1C entry.
	 */
	private IP1C getInterfaceByType(int connectionType) {
		// The search starts at slot 0, so any connection type without a case here falls back to
		// the shared unknown record.
		IP1C theInterface = mIp1cArray[INTERFACE_UNKNOWN];
		switch (connectionType) {
		// ConnectivityManager.TYPE_*
		case ConnectivityManager.TYPE_MOBILE:
			theInterface = mIp1cArray[INTERFACE_MOBILE];
			break;
		case ConnectivityManager.TYPE_WIFI:
			theInterface = mIp1cArray[INTERFACE_WIFI];
			break;
		case ConnectivityManager.TYPE_WIMAX:
			theInterface = mIp1cArray[INTERFACE_WIMAX];
			break;
		case ConnectivityManager.TYPE_BLUETOOTH:
		    theInterface = mIp1cArray[INTERFACE_BLUETOOTH];
		    break;
		case ConnectivityManager.TYPE_ETHERNET:
            theInterface = mIp1cArray[INTERFACE_ETHERNET];
            break;
		}
		return theInterface;
	}

	/*
	 * Translate from ConnectivityManager.TYPE_*
	 * to or get from TelephonyManager OSS constants
	 */
	private byte getInterfaceType(int connectionType) {
		// This must stay in step with getInterfaceByType: each type that has its own slot gets a
		// concrete link here, and every other type gets IPLINK_UNKNOWN, which submitIP1C filters
		// out.
		byte interfaceType;
		switch (connectionType) {
		case ConnectivityManager.TYPE_MOBILE:
			interfaceType = TelephonyUtil.IP11LinkType(mContext);
			break;
		case ConnectivityManager.TYPE_WIFI:
			interfaceType = IP11.IPLINK_WIFI;
			break;
		case ConnectivityManager.TYPE_WIMAX:
			interfaceType = IP11.IPLINK_WIMAX;
		    break;
		case ConnectivityManager.TYPE_BLUETOOTH:
		    interfaceType = IP11.IPLINK_BT;
		    break;
        case ConnectivityManager.TYPE_ETHERNET:
            interfaceType = IP11.IPLINK_ETHER;
            break;
		default:
			interfaceType = IP11.IPLINK_UNKNOWN;
		}
		return interfaceType;
	}

	public IPInterfaceStateReceiver(Context context, IQClient client) {
		super(client);
		mContext = context;
		
		// Contract has one Metric, which has a callback for queryable metrics
		mClient.registerQueriableMetric(IP1C.ID, new MetricQueryCallback() {
            @Override
            public void onMetricQuery(int metricID, ByteBuffer extraData) {
                Log.d("IQAgent", "IP1C Query Received");
                for (IP1C theInterface : mIp1cArray) {
                    submitIP1C(theInterface);
                }
            }
        });

	}
	

	@Override
	protected void beginListening() {
		// All three actions lead to the same full rescan.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
		filter.addAction("android.intent.action.DATA_CONNECTION_FAILED");
		mContext.registerReceiver(mReceiver, filter);

		Log.d("IQAgent", "IP1C receiver registered");
	}

	@Override
	protected void endListening() {
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so this must follow a beginListening on the same instance.
		mContext.unregisterReceiver(mReceiver);
		Log.d("IQAgent", "IP1C receiver unregistered");
	}

	@Override
	protected int[] getMetricList() {
		return METRIC_IDS;
	}
}
