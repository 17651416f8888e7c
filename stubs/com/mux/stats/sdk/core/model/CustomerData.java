/*
 * Stand-in for the Mux data SDK (not served by any registry; an analytics service): the data that
 * the app hands to a Mux view, its player, video, view and custom parts.
 */
package com.mux.stats.sdk.core.model;

public class CustomerData {
    private CustomerPlayerData customerPlayerData;
    private CustomerVideoData customerVideoData;
    private CustomerViewData customerViewData;
    private CustomData customData;

    public void setCustomerPlayerData(CustomerPlayerData customerPlayerData) {
        this.customerPlayerData = customerPlayerData;
    }

    public void setCustomerVideoData(CustomerVideoData customerVideoData) {
        this.customerVideoData = customerVideoData;
    }

    public void setCustomerViewData(CustomerViewData customerViewData) {
        this.customerViewData = customerViewData;
    }

    public CustomData getCustomData() {
        return customData;
    }

    public void setCustomData(CustomData customData) {
        this.customData = customData;
    }

    @Override
    public String toString() {
        return "video=" + (customerVideoData == null ? null : customerVideoData.getVideoId()) + " custom=" + customData;
    }
}
