package com.pubmatic.sdk.common.base;

import com.pubmatic.sdk.common.AdError2;
import com.pubmatic.sdk.common.request.AdRequest;

/**
 * The {@code Fetcher} interface defines a way for requesting & receiving OpenBid responses.
 */
public interface Fetcher<T> {

    void setRequest(AdRequest adRequest);

    /**
     * Results arrive through the callback as a T response on success, or as an AdError2 on
     * failure.
     */
    void load(Callback2<T> callback);

    /**
     * The {@code Fetcher.Callback2} interface defines the request lifecycle callbacks.
     */
    interface Callback2<T> {
        void onSuccess(T response);

        void onFailure(AdError2 error);
    }
}
