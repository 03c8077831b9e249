/*
 * Adds CDMA identifiers (SID, NID and NAI slot) to the mobile network info and answers their
 * property ids. It always reports CDMA (100) as the technology and passes any other id to the
 * parent.
 */
package com.ralvetor.mobile_performance.service.network;

public class CDMANetworkInfo extends MobileNetworkInfo {
    protected int sid;
    protected int nid;
    protected int naiSlot;

    public CDMANetworkInfo() {
        super();
        // -1 marks each identifier as not yet set.
        sid = -1;
        nid = -1;
        naiSlot = -1;
    }

    public CDMANetworkInfo(final CDMANetworkInfo other) {
        super(other);

        sid = other.sid;
        nid = other.nid;
        naiSlot = other.naiSlot;
    }

    public void setSID(int value) {
        sid = value;
    }

    public void setNID(int value) {
        nid = value;
    }

    public void setNAISlot(int value) {
        naiSlot = value;
    }

    public int getIntProperty(int id) throws UnknownPropertyException, UnsupportedPropertyException {
        int result;

        switch (id) {
            case INetworkInfo.IQ_NETWORK_INT_PROPID_TECHNOLOGY:
                result = IQ_INT_PROP_TECHNOLOGY_CDMA;
                break;
            case INetworkInfo.IQ_NETWORK_INT_PROPID_CDMA_NAI_SLOT:
                result = naiSlot;
                break;
            case INetworkInfo.IQ_NETWORK_INT_PROPID_CDMA_NID:
                result = nid;
                break;
            case IQ_NETWORK_INT_PROPID_CDMA_SID:
                result = sid;
                break;
            default:
                // Returned directly, so the parent's own exceptions apply unchanged and the -1
                // check below is skipped.
                result = super.getIntProperty(id);
                return result;
        }

        //Return immediately handles other cases.
        if (result == -1) {
            throw new UnknownPropertyException();
        }
        return result;
    }

    public String getStringProperty(int id) throws UnknownPropertyException, UnsupportedPropertyException {
        // Base classes answer no string ids, so every call throws UnsupportedPropertyException.
        return super.getStringProperty(id);
    }
}
