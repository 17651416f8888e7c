// Stand-in for the PubMatic OpenBid SDK (not served by any registry; an ad service): the shared
// settings that OpenBidSDK writes and POBBannerView reads.
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.UserData;

public class SdkSettings {
    private static final SdkSettings INSTANCE = new SdkSettings();

    private boolean logEnabled;
    private boolean testMode;
    private UserData userData;

    public static SdkSettings getInstance() {
        return INSTANCE;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
