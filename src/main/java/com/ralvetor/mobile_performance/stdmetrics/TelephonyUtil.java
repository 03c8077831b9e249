/*
 * Turns TelephonyManager's phone type and current network type into the agent's own code sets.
 * Each method fetches the service again and reads the network type at call time, so two calls can
 * disagree if the network changes between them. isNetworkTypeGSM and isNetworkTypeCDMA are the
 * family tests that accessTech and IP11LinkType build on. The other mappings switch on the type
 * directly, and must be kept in step with the family tests by hand.
 */
package com.ralvetor.mobile_performance.stdmetrics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.ralvetor.mobile_performance.client.metrics.gs.GsConstants;
import com.ralvetor.mobile_performance.client.metrics.ip.IP11;
import com.ralvetor.mobile_performance.client.metrics.ui.UI08;

/**
 * The phone's radio in the agent's codes: the phone type, and the network type the phone is
 * registered on mapped to the GsConstants, UI08 and IP11 values.
 */
public class TelephonyUtil {

    /**
     * Fetched on every call rather than cached, so each helper needs only the Context passed in.
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isRadioCDMA(Context context) {
        // Reads the phone type, which is separate from the network type the other methods read;
        // phones of type SIP or NONE answer false to both tests.
        return telephony(context).getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }

    public static boolean isRadioGSM(Context context) {
        return telephony(context).getPhoneType() == TelephonyManager.PHONE_TYPE_GSM;
    }

    /** GSM family network types: GERAN and UTRAN. */
    public static boolean isNetworkTypeGSM(int networkType) {
        // IDEN and LTE are in neither family, so both family tests answer false for them.
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_GSM:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            return true;
        default:
            return false;
        }
    }

    /** CDMA family network types: 1x and EVDO. */
    public static boolean isNetworkTypeCDMA(int networkType) {
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            return true;
        default:
            return false;
        }
    }

    /**
     * IQ_RADIO_SVC_STATE_*: off, no service (out of service or emergency only), or in service on
     * a 2G (GSM, 1x), 3G (UMTS, EVDO) or 4G (LTE) network; unknown otherwise. Without the service
     * state (before API 26) only the network type is read.
     */
    public static byte radioServiceState(Context context) {
        TelephonyManager tm = telephony(context);
        // getServiceState exists only from API 26, and a null result gives unknown instead of
        // falling through to the network type.
        if (Build.VERSION.SDK_INT >= 26) {
            ServiceState state = tm.getServiceState();
            if (state == null) {
                return GsConstants.IQ_RADIO_SVC_STATE_UNKNOWN;
            }
            // Power off is tested first because it is also "not in service"; swapping the two
            // checks would report it as no service.
            if (state.getState() == ServiceState.STATE_POWER_OFF) {
                return GsConstants.IQ_RADIO_SVC_STATE_OFF;
            }
            // Out of service and emergency only both land here.
            if (state.getState() != ServiceState.STATE_IN_SERVICE) {
                return GsConstants.IQ_RADIO_SVC_STATE_NO_SERVICE;
            }
        }
        // Reached when in service on API 26 and up, and always below it. Below API 26, a phone
        // with no network reports NETWORK_TYPE_UNKNOWN and gets unknown, never off or no service.
        switch (tm.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_GSM:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        // IDEN counts as 2G here, though neither family test accepts it.
        case TelephonyManager.NETWORK_TYPE_IDEN:
            return GsConstants.IQ_RADIO_SVC_STATE_2G;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            return GsConstants.IQ_RADIO_SVC_STATE_3G;
        case TelephonyManager.NETWORK_TYPE_LTE:
            // Only LTE maps to 4G; any newer type, such as NR, falls to unknown.
            return GsConstants.IQ_RADIO_SVC_STATE_4G;
        default:
            return GsConstants.IQ_RADIO_SVC_STATE_UNKNOWN;
        }
    }

    /** IQ_RADIO_MODE_* of the network type. */
    public static byte radioMode(Context context) {
        // Each type maps to the finest mode GsConstants offers; for example, HSPAP gives
        // HSPA_PLUS, while UMTS and TD_SCDMA share WCDMA.
        switch (telephony(context).getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_GSM:
            return GsConstants.IQ_RADIO_MODE_GSM;
        case TelephonyManager.NETWORK_TYPE_GPRS:
            return GsConstants.IQ_RADIO_MODE_GPRS;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            return GsConstants.IQ_RADIO_MODE_EDGE;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            return GsConstants.IQ_RADIO_MODE_WCDMA;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
            return GsConstants.IQ_RADIO_MODE_HSDPA;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
            return GsConstants.IQ_RADIO_MODE_HSUPA;
        case TelephonyManager.NETWORK_TYPE_HSPA:
            return GsConstants.IQ_RADIO_MODE_HSPA;
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            return GsConstants.IQ_RADIO_MODE_HSPA_PLUS;
        case TelephonyManager.NETWORK_TYPE_LTE:
            return GsConstants.IQ_RADIO_MODE_LTE;
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            return GsConstants.IQ_RADIO_MODE_RTT;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            return GsConstants.IQ_RADIO_MODE_EVDO;
        // IDEN, unknown and newer types all give NONE, so NONE does not mean no network.
        default:
            return GsConstants.IQ_RADIO_MODE_NONE;
        }
    }

    /**
     * IQ_ACCESS_TECH_*: GERAN or UTRAN for GSM family networks, none while the phone is on no
     * network, unknown on any other network.
     */
    public static byte accessTech(Context context) {
        int networkType = telephony(context).getNetworkType();
        // NETWORK_TYPE_UNKNOWN is read as no network and gets NONE, whereas a known type outside
        // the GSM family gets UNKNOWN.
        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return GsConstants.IQ_ACCESS_TECH_NONE;
        }
        // CDMA, LTE and IDEN end here; for example, LTE gives unknown, not a third access
        // technology.
        if (!isNetworkTypeGSM(networkType)) {
            return GsConstants.IQ_ACCESS_TECH_UNKNOWN;
        }
        // Only GSM-family types get this far: GSM, GPRS and EDGE are GERAN, and every other
        // member, HSPA or TD_SCDMA for instance, is UTRAN.
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_GSM:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_EDGE:
            return GsConstants.IQ_ACCESS_TECH_GERAN;
        default:
            return GsConstants.IQ_ACCESS_TECH_UTRAN;
        }
    }

    /** UI08.TECH_* of the network type. */
    public static byte uiNetworkType(TelephonyManager tm) {
        // Takes the TelephonyManager instead of a Context, so the caller chooses which one is
        // read.
        switch (tm.getNetworkType()) {
        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            return UI08.TECH_UNKNOWN;
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_1xRTT:
            return UI08.TECH_1X;
        case TelephonyManager.NETWORK_TYPE_EVDO_0:
            return UI08.TECH_EVDO;
        // EVDO rev 0 alone is TECH_EVDO; the later EVDO revisions and EHRPD share TECH_EVDOA.
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
            return UI08.TECH_EVDOA;
        // Plain GSM reports as GPRS, and only EDGE is EGPRS.
        case TelephonyManager.NETWORK_TYPE_GSM:
        case TelephonyManager.NETWORK_TYPE_GPRS:
            return UI08.TECH_GERAN_GPRS;
        case TelephonyManager.NETWORK_TYPE_EDGE:
            return UI08.TECH_GERAN_EGPRS;
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
            return UI08.TECH_UTRAN;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            return UI08.TECH_HSPA;
        case TelephonyManager.NETWORK_TYPE_LTE:
            return UI08.TECH_LTE;
        // Unlike radioMode, an unmapped known type such as IDEN gives TECH_OTHER, which is kept
        // apart from TECH_UNKNOWN.
        default:
            return UI08.TECH_OTHER;
        }
    }

    /** IP11.IPLINK_* of the mobile link: PPP on CDMA, SNDCP on GPRS/EDGE, PDCP on UMTS and LTE. */
    public static byte IP11LinkType(Context context) {
        // The check order matters: CDMA comes first, then LTE, because LTE is not in the GSM
        // family and would otherwise fall to unknown.
        int networkType = telephony(context).getNetworkType();
        if (isNetworkTypeCDMA(networkType)) {
            return IP11.IPLINK_PPP;
        }
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE) {
            return IP11.IPLINK_PDCP;
        }
        if (!isNetworkTypeGSM(networkType)) {
            return IP11.IPLINK_UNKNOWN;
        }
        // For GSM types, accessTech reads the network type again: EDGE gives GERAN and so SNDCP,
        // while HSPA gives UTRAN and so PDCP.
        return accessTech(context) == GsConstants.IQ_ACCESS_TECH_GERAN ? IP11.IPLINK_SNDCP : IP11.IPLINK_PDCP;
    }

    /**
     * The APN of the mobile network (its NetworkInfo extra), "" when unknown. A null info means
     * the mobile network's current one.
     */
    public static String getApnName(Context context, NetworkInfo info) {
        // Null means look up the mobile network's info; that lookup can itself return null, which
        // is handled below.
        if (info == null) {
            info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        }
        String apn = info == null ? null : info.getExtraInfo();
        // Callers always get a string, never null, so an empty result is the only sign that there
        // is no APN.
        return apn == null ? "" : apn;
    }
}
