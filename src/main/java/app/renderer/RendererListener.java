/*
 * Events that WebRenderer reports to its owner; WebRenderer.onError forwards errors through
 * onAdClicked.
 */
package app.renderer;

import android.view.View;

public interface RendererListener {
    void onWebViewReady(View webView);

    void onUrlClicked(String url);

    void onShown();

    void onDismissed();

    void onLeftApp();

    void onAdClicked(com.pubmatic.sdk.common.AdError2 error);
}
