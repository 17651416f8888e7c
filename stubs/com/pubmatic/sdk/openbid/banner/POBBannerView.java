// Stand-in for the PubMatic OpenBid SDK (not served by any registry; an ad service): a banner view
// that answers each valid request with a plain placeholder creative, and opens it in a full-screen
// dialog when clicked. No network.
package com.pubmatic.sdk.openbid.banner;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pubmatic.sdk.common.AdError2;
import com.pubmatic.sdk.common.AdSize2;
import com.pubmatic.sdk.common.SdkSettings;

public class POBBannerView extends FrameLayout {
    private static final String TAG = "POBBannerView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private POBBannerViewListener listener = new POBBannerViewListener();
    private String publisherId;
    private int profileId;
    private String adUnitId;
    private AdSize2[] adSizes;

    public POBBannerView(Context context) {
        super(context);
    }

    public void init(String publisherId, int profileId, String adUnitId, AdSize2... adSizes) {
        this.publisherId = publisherId;
        this.profileId = profileId;
        this.adUnitId = adUnitId;
        this.adSizes = adSizes;
    }

    public void setListener(POBBannerViewListener listener) {
        this.listener = listener;
    }

    /**
     * The PubMatic SDK requests the ad from its ad server, but this stub never sends a request, so
     * onAdFailed is reached only through the check below.
     */
    public void loadAd() {
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(publisherId) || TextUtils.isEmpty(adUnitId) || profileId <= 0
                    || adSizes == null || adSizes.length == 0) {
                log("Invalid request: publisher " + publisherId + ", profile " + profileId + ", ad unit " + adUnitId);
                listener.onAdFailed(this, new AdError2(AdError2.INVALID_REQUEST, "Missing publisher, profile or ad unit id"));
                return;
            }
            removeAllViews();
            TextView creative = creative();
            creative.setOnClickListener(v -> open());
            addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            log("Ad received for " + adUnitId);
            listener.onAdReceived(this);
        });
    }

    private void open() {
        listener.onAdClick(this);
        Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(creative());
        dialog.setOnDismissListener(d -> listener.onAdClosed(this));
        dialog.show();
        listener.onAdOpened(this);
    }

    private TextView creative() {
        TextView creative = new TextView(getContext());
        creative.setText("Ad " + adUnitId);
        creative.setGravity(Gravity.CENTER);
        creative.setTextColor(Color.WHITE);
        creative.setBackgroundColor(Color.rgb(0, 90, 160));
        return creative;
    }

    private void log(String message) {
        if (SdkSettings.getInstance().isLogEnabled()) {
            Log.d(TAG, message);
        }
    }

    public static class POBBannerViewListener {
        public void onAdReceived(POBBannerView view) {
        }

        public void onAdFailed(POBBannerView view, AdError2 error) {
        }

        public void onAdOpened(POBBannerView view) {
        }

        public void onAdClosed(POBBannerView view) {
        }

        public void onAdClick(POBBannerView view) {
        }

        /**
         * This stub never calls onAppLeaving, because its click opens a dialog inside the app; the
         * PubMatic SDK calls it when a click leaves the app.
         */
        public void onAppLeaving(POBBannerView view) {
        }
    }
}
