// Stand-in for the PubMatic OpenBid SDK (not served by any registry; an ad service): user data
// passed to OpenBidSDK.setUserData.
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class UserData {
    private URL storeURL;

    public void setStoreURL(URL storeURL) {
        this.storeURL = storeURL;
    }
}
