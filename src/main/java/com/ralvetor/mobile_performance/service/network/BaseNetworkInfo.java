/*
 * Holds the roaming and billing properties shared by all network info types and answers integer
 * lookups for them by property id. Unset values are treated as unsupported.
 */
package com.ralvetor.mobile_performance.service.network;

public abstract class BaseNetworkInfo implements INetworkInfo {

    /**
     * Sentinel for an unset property; both fields start with it.
     */
    private static final int INVALID_PROPERTY_VALUE = -1;
    private int isRoaming = INVALID_PROPERTY_VALUE;
    private int wouldBill = INVALID_PROPERTY_VALUE;

    BaseNetworkInfo () {
    }

    BaseNetworkInfo(final BaseNetworkInfo other) {
        isRoaming = other.isRoaming;
        wouldBill = other.wouldBill;
    }

    public void setRoaming(Boolean isRoaming) {
        // Stores the interface's YES/NO code, so setRoaming(true) later reads as 105. A null
        // argument throws NullPointerException on unboxing.
        this.isRoaming = isRoaming ? IQ_INT_PROP_ROAMING_YES : IQ_INT_PROP_ROAMING_NO;
    }

    public void setWouldBill(Boolean wouldBill) {
        this.wouldBill = wouldBill ? IQ_INT_PROP_WOULD_BILL_YES : IQ_INT_PROP_WOULD_BILL_NO;
    }

    public int getIntProperty(int id) throws UnknownPropertyException, UnsupportedPropertyException {

        int result = INVALID_PROPERTY_VALUE;

        switch (id) {
            case IQ_NETWORK_INT_PROPID_ROAMING:
                result = isRoaming;
                break;
            case IQ_NETWORK_INT_PROPID_WOULD_BILL:
                result = wouldBill;
                break;
            default:
        }

        // Unknown ids and unset properties both end here; for example, id 2 throws before
        // setWouldBill has been called.
        if (result == INVALID_PROPERTY_VALUE) {
            throw new UnsupportedPropertyException();
        }
        return result;
    }

    public String getStringProperty(int id) throws UnknownPropertyException, UnsupportedPropertyException {
        // No string properties are answered at this level.
        throw new UnsupportedPropertyException();
    }
}
