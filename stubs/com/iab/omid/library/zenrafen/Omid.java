/*
 * Stand-in for the Open Measurement SDK (ad viewability measurement; its partner build is not served
 * by any registry): activation checks the API version and keeps the application context.
 */
package com.iab.omid.library.zenrafen;

import android.content.Context;

public final class Omid {

    private static final String VERSION = "1.3.0";
    private static Context activeContext;

    private Omid() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * True once activated for an API version with the same major number as this SDK's.
     */
    public static boolean activateWithOmidApiVersion(String version, Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        if (version == null || !version.split("\\.")[0].equals(VERSION.split("\\.")[0])) {
            return false;
        }
        activeContext = context.getApplicationContext();
        return true;
    }
}
