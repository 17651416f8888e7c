/*
 * Writes error-level entries to the Android log under one fixed tag.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
    public static void logError(String text) {
        if (!TextUtils.isEmpty(text)) {
            Log.e("AVID", text);
        }
    }

    /**
     * Skips logging only when the text is empty and no exception is given.
     */
    public static void logException(String text, Exception e) {
        if (TextUtils.isEmpty(text) && e == null) {
            return;
        }
        Log.e("AVID", text, e);
    }
}
