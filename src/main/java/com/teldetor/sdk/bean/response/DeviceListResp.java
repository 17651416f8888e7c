/*
 * Wrapper for a list of DeviceDetailsBean entries; the list is null until set.
 */
package com.teldetor.sdk.bean.response;

import java.util.List;

public class DeviceListResp {
    private List<DeviceDetailsBean> results;

    public List<DeviceDetailsBean> getResults() {
        return results;
    }

    public void setResults(List<DeviceDetailsBean> results) {
        this.results = results;
    }
}
