/*
 * Describes a device by name, type, model number and serial number, all strings. Download results,
 * watch-list entries and DeviceListResp use it, and the request-side
 * DownloadMarkBean.DeviceDetailsBean extends it without adding fields.
 */
package com.teldetor.sdk.bean.response;

public class DeviceDetailsBean {
    private String deviceName;
    private String deviceType;
    private String modelNo;
    private String serialNo;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getModelNo() {
        return modelNo;
    }

    public void setModelNo(String modelNo) {
        this.modelNo = modelNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }
}
