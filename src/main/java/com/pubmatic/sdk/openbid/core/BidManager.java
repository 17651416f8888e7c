package com.pubmatic.sdk.openbid.core;

import android.content.Context;

import com.pubmatic.sdk.common.AdError2;
import com.pubmatic.sdk.common.SdkCore;
import com.pubmatic.sdk.common.base.RequestBuilder;
import com.pubmatic.sdk.common.base.ResponseParser;
import com.pubmatic.sdk.common.log.Logger;
import com.pubmatic.sdk.common.network.NetworkClient;
import com.pubmatic.sdk.common.base.Fetcher;
import com.pubmatic.sdk.common.base.RequestManager;
import com.pubmatic.sdk.openbid.core.parser.OpenBidParserFactory;
import com.pubmatic.sdk.openbid.core.parser.OpenBidResponseParser;

import java.util.Map;

/**
 * Runs one bid request for a POBRequest through a RequestManager and forwards the outcome to the
 * BidListener.
 */
public class BidManager {

    /**
     * The class represents listener for the events that can be triggered by {@link BidManager}.
     *
     */
    public interface BidListener {

        /**
         * Notify bid is generated successfully and ready to use in ad request.
         *
         * @param bids {@link Map} object containing the received {@link BidResponse} objects.
         */
        void onBidsReceived(Map<String, BidResponse> bids);

        /**
         * Notify the failure of bid request with the corresponding reason.
         *
         * @param adError {@link AdError2} object containing information about failure.

         */
        void onBidsFailed(AdError2 adError);
    }

    private final RequestManager requestManager;

    private POBRequest request;

    private BidListener listener;

    public BidManager(POBRequest request, Context context) {
        this.request = request;
        this.requestManager = createRequestManager(context);
        // ResponseHandler reads the listener field only when a callback fires, so setListener()
        // may come after construction, as long as it comes before start().
        this.requestManager.setListener(new ResponseHandler());
    }

    /**
     * Factory method to create {@link Fetcher} object.
     *
     * @return instance of {@link Fetcher}
     */
    private Fetcher createParser() {
        return new OpenBidParserFactory();
    }

    private RequestManager createRequestManager(Context context) {
        return new RequestManager<>(createRequestBuilder(context), createResponseParser(), createParser(), createNetworkClient(context));
    }

    /**
     * Factory method to create {@link NetworkClient} object.
     *
     * @return {@link NetworkClient} instance
     */
    private NetworkClient createNetworkClient(Context context) {
        // The application context is passed rather than the given one, so the client is not tied
        // to a shorter-lived context such as an Activity.
        return SdkCore.getNetworkClient(context.getApplicationContext());
    }

    /**
     * Factory method to create {@link OpenRtbRequestBuilder} object.
     *
     * @param context context object.
     * @return {@link OpenRtbRequestBuilder} instance
     */
    private RequestBuilder createRequestBuilder(Context context) {
        String endPoint;

        // Check for SSL and create end point string
        if (SdkCore.getConfig().isHttps()) {
            endPoint = "https://ow.bidserver.example/openrtb/2.5?";
        } else {
            endPoint = "http://ow.bidserver.example/openrtb/2.5?";
        }

        OpenRtbRequestBuilder builder = new OpenRtbRequestBuilder(request, endPoint, context);
        builder.setDeviceInfo(SdkCore.getDeviceInfo(context.getApplicationContext()));
        builder.setUserInfo(SdkCore.getUserInfo(context.getApplicationContext()));
        builder.setAppInfo(SdkCore.getAppInfo(context.getApplicationContext()));
        return builder;
    }

    /**
     * Factory method to create {@link OpenBidResponseParser} object.
     *
     * @return {@link ResponseParser} instance
     */
    private ResponseParser createResponseParser() {
        return new OpenBidResponseParser();
    }

    /**
     * Should be called on destroying an object to avoid memory leaks.
     */
    public void destroy() {
        // The listener is cleared first, so no callback reaches it once destroy() begins. With
        // request cleared, a later start() takes the error path; since the listener is also gone,
        // it only logs.
        this.listener = null;
        if(requestManager != null) {
            requestManager.destroy();
        }
        request = null;
    }

    /**
     * @return the {@link POBRequest} instance.
     */
    public POBRequest getRequest() {
        return request;
    }

    /**
     * Method to initiate the bid request and generate bids for provided {@link POBRequest}.
     */
    public void start() {
        // A null request, whether from the constructor or left by destroy(), fails with code 1001.
        // With no listener set, the failure is only logged.
        if(request != null) {
            requestManager.start();
        } else {
            String errMsg = "Provided instance of POBRequest is invalid.";
            Logger.warn("POBManager", errMsg);
            // Read once into a local, so the null check and the call use the same reference even
            // if destroy() or setListener() changes the field in between.
            BidListener listener = this.listener;
            if(listener != null) {
                AdError2 adError = new AdError2(1001, errMsg);
                listener.onBidsFailed(adError);
            }
        }
    }

    /**
     * Set the ad event listener
     * @param listener {@link BidListener}
     */
    public void setListener(BidListener listener) {
        this.listener = listener;
    }

    /**
     * This class is implementation of ResponseCallback interface from
     * {@link RequestManager}.
     */
    private class ResponseHandler implements RequestManager.ResponseCallback<Map<String, BidResponse>> {

        @Override
        public void onSuccess(Map<String, BidResponse> response) {
            BidListener listener = BidManager.this.listener;
            Logger.debug("POBManager", "Ready to share PM Wrapper bid");
            if (listener != null) {
                listener.onBidsReceived(response);
            }
        }

        @Override
        public void onFailure(AdError2 error) {
            BidListener listener = BidManager.this.listener;
            // A null error is dropped and the listener is not told.
            if(error != null && listener != null) {
                listener.onBidsFailed(error);
            }
        }

    }

}
