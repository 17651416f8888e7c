/*
 * Stand-in for Play services' cast framework: the real CastContext needs the Play services app,
 * a device service that this host lacks (it throws there). Keeps the one shared instance that
 * MainActivity asks for.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;

public final class CastContext {

    private static CastContext sharedInstance;

    private final Context context;

    private CastContext(Context context) {
        this.context = context;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext(context.getApplicationContext());
        }
        return sharedInstance;
    }
}
