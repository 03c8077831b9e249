/*
 * Defines the contract for network information objects: an open/close lifecycle that reports
 * through an asynchronous completion, and lookups of integer and string properties by numeric id.
 * It also defines the id and value constants that implementations share.
 */
package com.ralvetor.mobile_performance.service.network;

import android.content.Context;

public interface INetworkInfo {

    //Definition of values and properties
    static final int IQ_INT_PROP_VALUES_BASE = 100;

    static final int IQ_NETWORK_INT_PROPID_UNDEFINED = 0;
    static final int IQ_INT_PROP_TECHNOLOGY_CDMA = IQ_INT_PROP_VALUES_BASE + 0;
    static final int IQ_INT_PROP_TECHNOLOGY_GSM = IQ_INT_PROP_VALUES_BASE + 1;
    static final int IQ_INT_PROP_TECHNOLOGY_LAN = IQ_INT_PROP_VALUES_BASE + 6;
    static final int IQ_NETWORK_INT_PROPID_TECHNOLOGY = 1;

    static final int IQ_INT_PROP_ROAMING_NO = IQ_INT_PROP_VALUES_BASE + 4;
    static final int IQ_INT_PROP_ROAMING_YES = IQ_INT_PROP_VALUES_BASE + 5;
    static final int IQ_NETWORK_INT_PROPID_ROAMING = 3;

    static final int IQ_INT_PROP_WOULD_BILL_NO = IQ_INT_PROP_VALUES_BASE + 2;
    static final int IQ_INT_PROP_WOULD_BILL_YES = IQ_INT_PROP_VALUES_BASE + 3;
    static final int IQ_NETWORK_INT_PROPID_WOULD_BILL = 2;

    // Values for each network
    static final int IQ_NETWORK_INT_PROPID_CDMA_BASE = 1000;
    static final int IQ_NETWORK_INT_PROPID_CDMA_NAI_SLOT = 1000;
    static final int IQ_NETWORK_INT_PROPID_CDMA_NID = 1001;
    static final int IQ_NETWORK_INT_PROPID_CDMA_SID = 1002;
    static final int IQ_NETWORK_STRING_PROPID_CDMA_BASE = 1000;

    static final int IQ_NETWORK_INT_PROPID_GSM_BASE = 2000;
    static final int IQ_NETWORK_INT_PROPID_GSM_CELL_ID = 2000;
    static final int IQ_NETWORK_INT_PROPID_GSM_MCC = 2001;
    static final int IQ_NETWORK_INT_PROPID_GSM_MNC = 2002;
    static final int IQ_NETWORK_STRING_PROPID_GSM_BASE = 2000;
    static final int IQ_NETWORK_STRING_PROPID_GSM_APN = 2000;  // network APN string

    static final int IQ_NETWORK_INT_PROPID_LAN_BASE = 3000;
    static final int IQ_NETWORK_STRING_PROPID_LAN_BASE = 3000;
    static final int IQ_NETWORK_STRING_PROPID_LAN_SSID = 3000; // network SSID string

    //Lifecycle - call open() prior to using any other methods, and close() when finished
    void open(Context context, IAsyncCompletion completion);

    void close(Context context, IAsyncCompletion completion);

    int getIntProperty(int id) throws UnknownPropertyException, UnsupportedPropertyException;

    String getStringProperty(int id) throws UnknownPropertyException, UnsupportedPropertyException;
}
