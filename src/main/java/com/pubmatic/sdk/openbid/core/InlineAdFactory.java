/*
 * Builds an inline MRAID controller, points it at the bid server endpoint whose scheme follows the
 * SDK's HTTPS setting, and starts loading it before handing it back.
 */
package com.pubmatic.sdk.openbid.core;

import android.content.Context;

import com.pubmatic.sdk.common.SdkCore;
import com.pubmatic.sdk.webrendering.mraid.MraidContext;
import com.pubmatic.sdk.webrendering.mraid.MraidController;

import app.renderer.g_2;

/**
 * Creates and loads inline MRAID controllers.
 */
public class InlineAdFactory {

    public static g_2 createInlineAd(Context context) {
        MraidContext mraidContext = new MraidContext(context, "inline");
        MraidController controller = new MraidController(mraidContext);
        controller.setEndpoint(getEndpoint());
        // Loading starts here, so callers get a controller that has already begun loading.
        controller.load();
        return controller;
    }

    private static String getEndpoint() {
        // The config is read on every call, so a changed HTTPS setting affects only controllers
        // created afterwards.
        if (SdkCore.getConfig().isHttps()) {
            return "https://ow.bidserver.example/openrtb/2.5?";
        } else {
            return "http://ow.bidserver.example/openrtb/2.5?";
        }
    }

}
