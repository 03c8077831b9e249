/*
 * Listens for connectivity and data-state broadcasts and works out which NetworkInfo changed. For
 * mobile, mobile DUN and WiMAX networks it follows the connection state and reports data contexts.
 * It emits GS19 when a context opens, GS15 with IP and DNS addresses once connected, and GS18 when
 * the context closes, plus LO11 for an unrecognised close reason. All metrics for one context
 * carry the same id from lastContextId. mConnectionStates keeps the last state seen for each
 * network type; it is seeded in the constructor and compared on each broadcast. handleReceive is
 * synchronized, so broadcasts update this shared state one at a time.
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
import com.ralvetor.mobile_performance.client.ReceiverMetricSource;
import com.ralvetor.mobile_performance.client.metrics.gs.GS15;
import com.ralvetor.mobile_performance.client.metrics.gs.GS18;
import com.ralvetor.mobile_performance.client.metrics.gs.GS19;
import com.ralvetor.mobile_performance.client.metrics.lo.LO11;
import com.ralvetor.mobile_performance.stdmetrics.TelephonyUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class ConnectivityStateReceiver extends ReceiverMetricSource {
    private static final String LOG_TAG_PAPI = "IQAgent-PAPI";
    private static final int[] METRIC_IDS =
        {
            GS15.ID,
            GS18.ID,
            GS19.ID
        };
    /**
     * Maps reason strings to GS18 termination codes and is read-only after the static block. The
     * key "null" is the literal text; a null reason is handled in mapReasonStringToIQReason.
     */
    private static Map<String, Short> m_reasonMap;
    /**
     * Ids run from 0 to 30000 inclusive. For example, 30000 increments to 30001, which exceeds the
     * limit and becomes 0.
     */
    private static final int CONTEXT_ID_LIMIT = 30000;

    static
    {
        final Map<String, Short> reasonMap = new HashMap<String, Short>();

        // maps Android data connection reason strings to IQ termination codes
        reasonMap.put("null", GS18.IQ_ANDROID_REASON_UNKNOWN);
        reasonMap.put("unkowpdpDisconnect", GS18.IQ_ANDROID_REASON_UNKNOWN_PDP_DISCONNECT);
        reasonMap.put("unknown data error", GS18.IQ_ANDROID_REASON_UNKNOWN_DATA_ERROR);
        reasonMap.put("radioTurnedOff", GS18.IQ_ANDROID_REASON_RADIO_TURNED_OFF);
        reasonMap.put("roamingOn", GS18.IQ_ANDROID_REASON_ROAMING_ON);
        reasonMap.put("roamingOff", GS18.IQ_ANDROID_REASON_ROAMING_OFF);
        reasonMap.put("dataDisabled", GS18.IQ_ANDROID_REASON_DATA_DISABLED);
        reasonMap.put("dataEnabled", GS18.IQ_ANDROID_REASON_DATA_ENABLED);
        reasonMap.put("gprsAttached", GS18.IQ_ANDROID_REASON_GPRS_ATTACHED);
        reasonMap.put("gprsDetached", GS18.IQ_ANDROID_REASON_GPRS_DETACHED);
        reasonMap.put("cdmaDataAttached", GS18.IQ_ANDROID_REASON_CDMA_DATA_ATTACHED);
        reasonMap.put("cdmaDataDetached", GS18.IQ_ANDROID_REASON_CDMA_DATA_DETACHED);
        reasonMap.put("apnChanged", GS18.IQ_ANDROID_REASON_APN_CHANGED);
        reasonMap.put("apnSwitched", GS18.IQ_ANDROID_REASON_APN_SWITCHED);
        reasonMap.put("apnFailed", GS18.IQ_ANDROID_REASON_APN_FAILED);
        reasonMap.put("restoreDefaultApn", GS18.IQ_ANDROID_REASON_RESTORE_DEFAULT_APN);
        reasonMap.put("pdpReset", GS18.IQ_ANDROID_REASON_PDP_RESET);
        reasonMap.put("2GVoiceCallEnded", GS18.IQ_ANDROID_REASON_VOICE_CALL_ENDED);
        reasonMap.put("2GVoiceCallStarted", GS18.IQ_ANDROID_REASON_VOICE_CALL_STARTED);
        reasonMap.put("psRestrictEnabled", GS18.IQ_ANDROID_REASON_PS_RESTRICT_ENABLED);
        reasonMap.put("psRestrictDisabled", GS18.IQ_ANDROID_REASON_PS_RESTRICT_DISABLED);
        reasonMap.put("simLoaded", GS18.IQ_ANDROID_REASON_SIM_LOADED);
        reasonMap.put("apnTypeDisabled", GS18.IQ_ANDROID_REASON_APN_TYPE_DISABLED);
        reasonMap.put("apnTypeEnabled", GS18.IQ_ANDROID_REASON_APN_TYPE_ENABLED);
        reasonMap.put("masterDataDisabled", GS18.IQ_ANDROID_REASON_MASTER_DATA_DISABLED);
        reasonMap.put("masterDataEnabled", GS18.IQ_ANDROID_REASON_MASTER_DATA_ENABLED);
        reasonMap.put("iccRecordsLaded", GS18.IQ_ANDROID_REASON_ICC_RECORDS_LOADED);
        reasonMap.put("iccRecordsLoaded", GS18.IQ_ANDROID_REASON_ICC_RECORDS_LOADED);
        reasonMap.put("cdmaOtaPovisioning", GS18.IQ_ANDROID_REASON_CDMA_OTA_PROVISIONING);
        reasonMap.put("cdmaOtaProvisioning", GS18.IQ_ANDROID_REASON_CDMA_OTA_PROVISIONING);
        reasonMap.put("defaultDataDisabled", GS18.IQ_ANDROID_REASON_DEFAULT_DATA_DISABLED);
        reasonMap.put("defaultDataEnabled", GS18.IQ_ANDROID_REASON_DEFAULT_DATA_ENABLED);
        reasonMap.put("radioOn", GS18.IQ_ANDROID_REASON_RADIO_ON);
        reasonMap.put("radioOff", GS18.IQ_ANDROID_REASON_RADIO_OFF);
        reasonMap.put("psRestrictEnabled", GS18.IQ_ANDROID_REASON_PS_RESTRICT_ENABLED);
        reasonMap.put("psRestrictDisabled", GS18.IQ_ANDROID_REASON_PS_RESTRICT_DISABLED);
        reasonMap.put("radioTechnologyChanged", GS18.IQ_ANDROID_REASON_RADIO_TECH_CHANGED);
        reasonMap.put("networkOrModemDisconnect", GS18.IQ_ANDROID_REASON_NETWORK_OR_MODEM_DISCONNECT);
        reasonMap.put("dataNetworkAttached", GS18.IQ_ANDROID_REASON_DATA_NETWORK_ATTACHED);
        reasonMap.put("dataNetworkDetached", GS18.IQ_ANDROID_REASON_DATA_NETWORK_DETACHED);
        reasonMap.put("dataProfileDbChanged", GS18.IQ_ANDROID_REASON_DATA_PROFILE_DB_CHANGED);
        reasonMap.put("cdmaSubscriptionSourceChanged", GS18.IQ_ANDROID_REASON_CDMA_SUBSCRIPTION_SOURCE_CHANGED);
        reasonMap.put("tetheredModeChanged", GS18.IQ_ANDROID_REASON_TETHERED_MODE_CHANGED);
        reasonMap.put("dataConnectionPropertyChanged", GS18.IQ_ANDROID_REASON_DATA_CONNECTION_PROPERTY_CHANGED);
    
        m_reasonMap = Collections.unmodifiableMap(reasonMap);
    }
    /**
     * Last seen state of the mobile network, DISCONNECTED after resetState. The switch in
     * mobileState compares each new state against it.
     */
    NetworkInfo.State mobileConnectionState;
    /**
     * Starts at -1 so the first incrementContextID gives 0.
     */
    private int lastContextId;
    /**
     * APN name of the current context, as sent in the last GS19.
     */
    private String m_apnString;
    private Context mContext;
    private GS19 gs19;
    private GS18 gs18;
    private GS15 gs15;
    private LO11 lo11;
    /**
     * Last seen NetworkInfo.State keyed by network type, used to find which network a broadcast is
     * about.
     */
    private Map<Integer, NetworkInfo.State> mConnectionStates;

    /**
     * Forwards broadcasts to the synchronized handleReceive.
     */
    private BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleReceive(context, intent);
        }
    };

    public ConnectivityStateReceiver(Context context, IQClient client) {
        super(client);
        
        mConnectionStates = new HashMap<Integer, NetworkInfo.State>();
        gs19 = new GS19();
        gs18 = new GS18();
        gs15 = new GS15();
        lo11 = new LO11();

        resetState();
    
        mContext = context;
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Seeding with current states means the first broadcast is compared against real states,
        // so not every network counts as changed.
        NetworkInfo[] allNetworks = cm.getAllNetworkInfo();
        for (NetworkInfo networkInfo : allNetworks)
            mConnectionStates.put(networkInfo.getType(), networkInfo.getState());
    }

    private void resetState() {
        mobileConnectionState = NetworkInfo.State.DISCONNECTED;
        lastContextId = -1;
        m_apnString = "";
    }

    @Override
    protected void beginListening() {
        // register the receiver so we can detect connection and changes
        resetState();

        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        // These three actions are registered by their raw strings.
        filter.addAction("android.intent.action.ANY_DATA_STATE");
        filter.addAction("android.intent.action.DATA_CONNECTION_FAILED");
        filter.addAction("android.intent.action.SERVICE_STATE");
        
        mContext.registerReceiver(m_receiver, filter);
        Log.d(LOG_TAG_PAPI, "GS15/18/19 receiver registered");
    }

    @Override
    protected void endListening() {
        // unregisterReceiver throws when the receiver is not registered, so any exception is only
        // logged.
        try {
            mContext.unregisterReceiver(m_receiver);
            Log.d(LOG_TAG_PAPI, "GS15/18/19 receiver unregistered");
        }
        catch (Exception e) {
            Log.d(LOG_TAG_PAPI, "ConnectivityStateReceiver failed to unregister m_receiver", e);
        }
    }

    @Override
    protected int[] getMetricList() {
        return METRIC_IDS;
    }

    private short mapReasonStringToIQReason(String reason) {
        short error = GS18.IQ_ANDROID_REASON_UNKNOWN;
        
        // A null or unmapped reason gives IQ_ANDROID_REASON_UNKNOWN; the LO11 itself is submitted
        // by closeContext.
        if (m_reasonMap != null && reason != null && m_reasonMap.containsKey(reason))
            error = m_reasonMap.get(reason);
        else
            Log.d(LOG_TAG_PAPI, "m_reasonMap unset or does not contain:" + reason + " collect LO11");

        return error;
    }

    public void submitGS15(int id, int ipAddr, int dns1, int dns2) {
        // A single GS15 is reused, and its fields are overwritten on each call before submission.
        gs15.dwContextId = id;
        gs15.dwIpAddress = ipAddr;
        gs15.dwDns1 = dns1;
        gs15.dwDns2 = dns2;
        
        mClient.submitMetric(gs15);
    }
    
    public void submitGS18(int id, int termCode, int cause) {
        gs18.dwContextId = id;
        // termCode is narrowed to short. The initiator is always set to 1.
        gs18.wTermCode = (short)termCode;
        gs18.dwErrCode = cause;
        gs18.ucInitiator = 1;
        
        mClient.submitMetric(gs18);
    }
    
    public void submitGS19(int id, String apn) {
        gs19.dwContextId = id;
        // Only the id and APN vary. The associated id is -1 and NSAPI, SAPI and ordinal are 0 on
        // every GS19.
        gs19.dwAssocContextId = -1;
        gs19.ucNSAPI = 0;
        gs19.ucSAPI  = 0;
        gs19.ucOrdinal = 0;
        gs19.ucInitiator = 1;
        gs19.szAPN = apn;

        mClient.submitMetric(gs19);
    }
    
    // packs the first four address bytes into an int, big-endian; no address (null or "") gives 0
    private int ipAddressStringToInt(String ipAddress) {
        int ip = 0;
        InetAddress addr;
        
        if (ipAddress == null || ipAddress.length() == 0)
            return ip;

        try {
            addr = java.net.InetAddress.getByName(ipAddress);
            byte[] addrBytes = addr.getAddress();
            ip = ((addrBytes[0] & 0xFF) << 24)
            | ((addrBytes[1] & 0xFF) << 16)
            | ((addrBytes[2] & 0xFF) << 8)
            | ((addrBytes[3] & 0xFF) << 0);
        }
        catch (UnknownHostException ignored) {
        }

        return ip;
    }

    /**
     * Called only when a new context is prepared, so GS19, GS15 and GS18 for one context share the
     * id.
     */
    private void incrementContextID() {
        lastContextId++;

        // wrap the context id around once it passes the limit
        if (lastContextId > CONTEXT_ID_LIMIT)
            lastContextId = 0;
    }
    
    private int getDNSValue(String commandToRun) {
        // runCommand with a null pattern returns the first output line. No output (null) or a
        // failure ("") becomes 0.
        String dnsString = runCommand(commandToRun, null);
        return ipAddressStringToInt(dnsString);
    }
    
    private void closeOrphanedContext() {
        // a context that was still open is closed with the default error 301
        if (mobileConnectionState != NetworkInfo.State.DISCONNECTED &&
            mobileConnectionState != NetworkInfo.State.SUSPENDED      &&
            mobileConnectionState != NetworkInfo.State.UNKNOWN
            )
            submitGS18(lastContextId, GS18.IQ_ANDROID_REASON_UNKNOWN, -1);
    }

    private void closeContext(String reason) {
        Log.d(LOG_TAG_PAPI, "Closing context reason:"+ reason);

        int err = mapReasonStringToIQReason(reason);
        // A normal close passes cause 0, unlike the -1 of closeOrphanedContext.
        submitGS18(lastContextId, err, 0);

        // LO11 is sent only for a non-null reason missing from the map. A null reason gets the
        // unknown code without LO11.
        if (reason != null && !m_reasonMap.containsKey(reason)) {
            lo11.mMetric     = GS18.ID;
            lo11.mImportance = LO11.IMPORTANCE_UNEXPECTED;
            lo11.mInformation = "ConnectivityStateReceiver.closeContext() with unknown reason: " + reason;
            
            mClient.submitMetric(lo11);
         }
    }

    private void prepareNewContext(NetworkInfo info) {
        incrementContextID();
        
        // The APN lookup happens after the id bump, so GS19 pairs the new id with the new APN.
        m_apnString = TelephonyUtil.getApnName(mContext, info);
        
        submitGS19(lastContextId, m_apnString);
    }

    private void mobileState(NetworkInfo info, Intent intent) {
        NetworkInfo.State newState = info.getState();
        
        // check if different from oldState
        if (newState != mobileConnectionState) {
            Log.d(LOG_TAG_PAPI, "mobileState() with newState " + newState + " and oldState " + mobileConnectionState);

            switch (newState) {
                // UNKNOWN and DISCONNECTING emit nothing. A context left open by DISCONNECTING is
                // closed by a later DISCONNECTED or as an orphan.
                case UNKNOWN:
                    break;
                case DISCONNECTING:
                    break;
                // Example: CONNECTED then CONNECTING, with no DISCONNECTED between, sends GS18 for
                // the old id, then raises the id by one and sends GS19.
                case CONNECTING:
                    closeOrphanedContext();
                    prepareNewContext(info);
                    break;
                case CONNECTED:
                    // Reaching CONNECTED without a prior CONNECTING opens the context here, after
                    // closing one still open (from DISCONNECTING). Coming back from SUSPENDED keeps
                    // the existing id and sends no new GS15.
                    if (mobileConnectionState != NetworkInfo.State.CONNECTING &&
                        mobileConnectionState != NetworkInfo.State.SUSPENDED) {
                        closeOrphanedContext();
                        prepareNewContext(info);
                    }

                    // After SUSPENDED the context continues, so no second GS15 is sent.
                    if (mobileConnectionState != NetworkInfo.State.SUSPENDED) {
                        int ip   = ipAddressStringToInt(netIPAddress());
                        int dns1 = getDNSValue("getprop net.dns1");
                        int dns2 = getDNSValue("getprop net.dns2");

                        submitGS15(lastContextId, ip, dns1, dns2);
                    }

                    break;
                case DISCONNECTED:
                    // GS18 is sent whatever the differing earlier state was, including SUSPENDED
                    // or UNKNOWN, under the current lastContextId.
                    String reason = info.getReason();
                    closeContext(reason);
                    break;
                default:
                    break;
              }
        }

        Log.d(LOG_TAG_PAPI, info.toString() + "/" + newState + "/" + mobileConnectionState + "/" + intent.getStringExtra("apn"));

        // Stored only after the switch, so each case above compares against the previous state.
        mobileConnectionState = newState;
    }
    
    public void wifiState(NetworkInfo info, Intent intent) {
        // do nothing for wifi
    }
        
    private NetworkInfo getNetworkInfoFromEXTRA_NETWORK_TYPE(ConnectivityManager cm, Intent intent) {
        NetworkInfo nwi = null;

        Log.d(LOG_TAG_PAPI, "Looking for NetworkInfo from EXTRA_NETWORK_TYPE");

        final String EXTRA_NETWORK_TYPE = "networkType";

        // "networkType" is read as an int extra. An absent extra gives -1, and then null is
        // returned.
        int networkType = intent.getIntExtra(EXTRA_NETWORK_TYPE, -1);
        Log.d(LOG_TAG_PAPI, "EXTRA_NETWORK_TYPE = " + networkType);

        if (networkType != -1) {
            nwi = cm.getNetworkInfo(networkType);
        }

        return nwi;
    }

    private NetworkInfo getNetworkInfoFromEXTRA_NETWORK_INFO(ConnectivityManager cm, Intent intent) {
        Log.d(LOG_TAG_PAPI, "Looking for NetworkInfo from EXTRA_NETWORK_INFO");

        NetworkInfo nwi = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (nwi != null) {
            // The info is re-fetched from the manager by type, so its state is the current one
            // rather than the one in the broadcast.
            nwi = cm.getNetworkInfo(nwi.getType());
        }

        return nwi;
    }

    private NetworkInfo getNetworkInfoFromConnectivityChange(ConnectivityManager cm) {
        Log.d(LOG_TAG_PAPI, "Looking for NetworkInfo from state change");

        NetworkInfo nwi = null;

        NetworkInfo[] allNetworks = cm.getAllNetworkInfo();
        for (NetworkInfo networkInfo : allNetworks) {
            int networkType = networkInfo.getType();
            NetworkInfo.State networkState = networkInfo.getState();

            NetworkInfo.State oldState = mConnectionStates.get(networkType);
            // Returns the first network, in getAllNetworkInfo order, whose state differs from the
            // stored one or whose type has no stored state. Returns null when none changed.
            if (oldState == null || oldState != networkState) {
                nwi = networkInfo;
                break;
            }
        }

        return nwi;
    }

    private NetworkInfo getNetworkInfoFromActiveNetwork(ConnectivityManager cm) {
        Log.d(LOG_TAG_PAPI, "Looking for NetworkInfo from Active Network");
        // Last resort; this may be a network other than the one the broadcast was about.
        return cm.getActiveNetworkInfo();
    }

    private NetworkInfo getNetworkInfo(ConnectivityManager cm, Intent intent) {
        // Try and decide which NetworkInfo instance is the right one.
        // We look in every possible place we can in the hopes that one has
        // it set.

        NetworkInfo nwi = getNetworkInfoFromEXTRA_NETWORK_TYPE(cm, intent);
        // Sources are tried in order: the type extra, the NetworkInfo extra, change detection,
        // then the active network. The first non-null result wins.
        if (nwi == null) {
            nwi = getNetworkInfoFromEXTRA_NETWORK_INFO(cm, intent);
            if (nwi == null) {
                nwi = getNetworkInfoFromConnectivityChange(cm);
                if (nwi == null) {
                    nwi = getNetworkInfoFromActiveNetwork(cm);
                    if (nwi == null) {
                        Log.d(LOG_TAG_PAPI, "NetworkInfo not found");
                    }
                }
            }
        }

        return nwi;
    }

    private synchronized void handleReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwi = null;

        nwi = getNetworkInfo(cm, intent);

        if (nwi != null) {
            Log.d(LOG_TAG_PAPI, "Connectivity change NetworkInfo:" + nwi.toString());
            Log.d(LOG_TAG_PAPI, "Connectivity nwi.getType():" + nwi.getType());

            int networkType = nwi.getType();
            // The state is stored for every type before dispatch, so non-mobile changes are not
            // found again by getNetworkInfoFromConnectivityChange.
            mConnectionStates.put(networkType, nwi.getState());

            switch (networkType) {
            // Only these mobile-style types reach mobileState. Wi-Fi and every other type just
            // have their state recorded.
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_WIMAX:
                mobileState(nwi, intent);
                break;
            default:
                break;
            }
        }
    }
    
    private String runCommand(String cmd, String pat) {
        String line = "";

        try {
            // The output is read line by line, and the reader and process are released in finally
            // even if reading throws.
            Process process = Runtime.getRuntime().exec(cmd);
            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            try {
                // read until the end, or until a line containing pat when one is given
                while ((line = br.readLine()) != null 
                        && pat != null 
                        && line.indexOf(pat) <= -1) {
                }
            }
            finally {
                br.close();
                process.destroy();
            }
        } 
        catch (Exception e) {
           Log.d(LOG_TAG_PAPI, "runCommand Failed for:" + cmd + " attempting to match:" + pat, e);
        }

        // With a null pattern this is the first output line, or null if there was none. With a
        // pattern it is the matching line, or null at the end of output. If the command fails
        // before anything is read, it stays "".
        return line;
    }
    
    /**
     * Returns the first non-loopback address of the first interface whose name does not start with
     * "wl", in enumeration order. This may be an IPv6 text address. With none found, or on
     * SocketException, it returns "", which ipAddressStringToInt turns into 0.
     */
    public String netIPAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); 
                    en != null && en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                String ifname = intf.getName();
                Log.d("IQAgentNIC", "interface:" + ifname + " ");

                // skip wireless interfaces, which start with wl
                if (ifname != null && !ifname.startsWith("wl")) {
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        String hostAddress = inetAddress.getHostAddress();
                        Log.d("IQAgentNIC", "IP Address:" + hostAddress);
                        
                        if (!inetAddress.isLoopbackAddress()) {
                            return hostAddress;
                        }
                    }
                }
            }
        }
        catch (SocketException ex) {
            Log.e("IQAgent", ex.toString());
        }
    
        return "";
    }
}
