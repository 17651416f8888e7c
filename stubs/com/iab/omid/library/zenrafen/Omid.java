/*
 * Stand-in for the Open Measurement SDK (ad viewability measurement; its partner build is not served
 * by any registry): activation checks the context and the API version.
 */
package com.iab.omid.library.zenrafen;

import android.content.Context;

public final class Omid {

    private static final String VERSION = "1.3.0";

    private Omid() {
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * True for an API version with the same major number as this SDK's.
     */
    public static boolean activateWithOmidApiVersion(String version, Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        return version != null && version.split("\\.")[0].equals(VERSION.split("\\.")[0]);
    }
}
