/*
 * Stand-in for Play services' cast framework: the real CastContext needs the Play services app,
 * a device service that this host lacks (it throws there). Hands out the one shared instance that
 * MainActivity asks for.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public final class CastContext {

    private static CastContext sharedInstance;

    private CastContext() {
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }
}
