package com.facebook.ads.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for all signal collectors.
 * <p>
 * Provides common utilities for:
 * <ul>
 *   <li>Signal value and error storage</li>
 *   <li>Permission checking</li>
 *   <li>Feature detection</li>
 * </ul>
 * <p>
 * Signal values and errors are stored in static fields shared across
 * all collectors.
 */
public abstract class BaseSignalCollector {

    public static JSONObject signalValues = new JSONObject();
    public static JSONObject signalErrors = new JSONObject();
    public final static int sdkVersion = Build.VERSION.SDK_INT;
    public final static String logTag = BaseSignalCollector.class.getSimpleName();


    /**
     * Adds a signal value or error to the collection.
     *
     * @param key     Signal key name
     * @param value   Signal value (will be JSON-serialized)
     * @param isValue {@code true} to add to values, {@code false} to add to errors
     */
    public void putSignal(String key, Object value, boolean isValue) {
        try {
            if (isValue) {
                signalValues.put(key, value == null ? "null" : value);
            } else {
                signalErrors.put(key, value == null ? "error" : value.toString());
            }
        } catch (JSONException e) {
            Log.e(logTag, "Error adding signal value to JSON", e);
        }
    }

    /**
     * Checks if the device has WiFi hardware.
     *
     * @param context Application context
     * @return {@code true} if WiFi is available
     */
    public boolean hasWifi(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
    }

    /**
     * Checks if a permission is granted.
     *
     * @param context    Application context
     * @param permission Permission to check
     * @return {@code true} if permission is granted
     */
    public boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks if the device has Bluetooth hardware.
     *
     * @param context Application context
     * @return {@code true} if Bluetooth is available
     */
    public boolean hasBluetooth(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }
}
