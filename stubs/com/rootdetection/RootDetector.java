/*
 * Stand-in for the root-detection library that MainActivity calls (not served by any registry):
 * a real check of this device, looking for root-management apps and writable system folders.
 */
package com.rootdetection;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;

public final class RootDetector {

    public interface Callback {
        void onResult(boolean isRooted);
    }

    private static final String[] ROOT_APPS = {
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.noshufou.android.su",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su"
    };
    private static final String[] SYSTEM_DIRS = {"/system", "/system/bin", "/system/xbin", "/vendor/bin"};

    private final Context context;

    private RootDetector(Context context) {
        this.context = context;
    }

    public static RootDetector from(Context context) {
        return new RootDetector(context.getApplicationContext());
    }

    public void detect(Callback callback) {
        callback.onResult(hasRootApp() || hasWritableSystemDir());
    }

    private boolean hasRootApp() {
        PackageManager pm = context.getPackageManager();
        for (String pkg : ROOT_APPS) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    private boolean hasWritableSystemDir() {
        for (String dir : SYSTEM_DIRS) {
            File file = new File(dir);
            if (file.isDirectory() && file.canWrite()) {
                return true;
            }
        }
        return false;
    }
}
