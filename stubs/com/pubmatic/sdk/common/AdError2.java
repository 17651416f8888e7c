// Stand-in for the PubMatic OpenBid SDK (not served by any registry; an ad service): an ad error.
package com.pubmatic.sdk.common;

public class AdError2 {
    public static final int INVALID_REQUEST = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError2(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "AdError2{" + errorCode + ": " + errorMessage + "}";
    }
}
