/*
 * Adds GSM cell id, MCC, MNC and APN to the mobile network info and answers their property ids,
 * with GSM (101) as the technology. Unset fields are reported as unknown, and any other id is
 * passed to the parent.
 */
package com.ralvetor.mobile_performance.service.network;

public class GSMNetworkInfo extends MobileNetworkInfo {

    String apn;
    /**
     * -1 (or null for apn) means the value is not yet set.
     */
    int cellId, mcc, mnc;

    public GSMNetworkInfo() {
        super();
        cellId = -1;
        mcc = -1;
        mnc = -1;
        apn = null;
    }

    /**
     * Copies every field; apn refers to the same immutable String.
     */
    public GSMNetworkInfo(final GSMNetworkInfo other) {
        super(other);

        cellId = other.cellId;
        mcc = other.mcc;
        mnc = other.mnc;
        apn = other.apn;
    }

    /**
     * Sets both codes together; passing -1 for either leaves that one reading as unknown.
     */
    public void setMCCMNC(int mccValue, int mncValue) {
        mcc = mccValue;
        mnc = mncValue;

    }

    public void setCellId(int cellIdValue) {
        cellId = cellIdValue;
    }

    public void setAPN(String apnValue) {
        apn = apnValue;
    }

    public int getIntProperty(int id) throws UnknownPropertyException, UnsupportedPropertyException {
        int result;

        switch (id) {
            case INetworkInfo.IQ_NETWORK_INT_PROPID_TECHNOLOGY:
                result = IQ_INT_PROP_TECHNOLOGY_GSM;
                break;
            case INetworkInfo.IQ_NETWORK_INT_PROPID_GSM_CELL_ID:
                result = cellId;
                break;
            case INetworkInfo.IQ_NETWORK_INT_PROPID_GSM_MCC:
                result = mcc;
                break;
            case INetworkInfo.IQ_NETWORK_INT_PROPID_GSM_MNC:
                result = mnc;
                break;
            default:
                // The parent's result is returned as is, skipping the -1 check.
                result = super.getIntProperty(id);
                return result;
        }

        //Return immediately handles other cases.
        if (result == -1)
            throw new UnknownPropertyException();
        return result;
    }

    public String getStringProperty(int id) throws UnknownPropertyException, UnsupportedPropertyException {
        String result;

        switch (id) {
            // String id 2000 is looked up separately from the integer cell id that shares the same
            // number.
            case IQ_NETWORK_STRING_PROPID_GSM_APN:
                if (apn == null) {
                    throw new UnknownPropertyException();
                }
                result = apn;
                break;
            default:
                // The base class throws UnsupportedPropertyException for every other string id.
                result = super.getStringProperty(id);
        }
        return result;
    }
}
