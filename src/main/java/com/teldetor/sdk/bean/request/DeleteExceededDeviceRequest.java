/*
 * Body sent with the DELETE on the device endpoint: the partner, customer and profile ids together
 * with a device serialNo.
 */
package com.teldetor.sdk.bean.request;

public class DeleteExceededDeviceRequest {
    private String channelPartnerID;
    private String cpCustomerID;
    private String multiProfileId;
    /**
     * The only field that names a device. The other three carry the partner, customer and profile
     * ids.
     */
    private String serialNo;

    public String getChannelPartnerID() {
        return channelPartnerID;
    }

    public void setChannelPartnerID(String channelPartnerID) {
        this.channelPartnerID = channelPartnerID;
    }

    public String getCpCustomerID() {
        return cpCustomerID;
    }

    public void setCpCustomerID(String cpCustomerID) {
        this.cpCustomerID = cpCustomerID;
    }

    public String getMultiProfileId() {
        return multiProfileId;
    }

    public void setMultiProfileId(String multiProfileId) {
        this.multiProfileId = multiProfileId;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
