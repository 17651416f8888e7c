/*
 * Collects signals about the host app package and the device's declared features through
 * PackageManager, recording each one with putSignal from SignalCollector. The constructor loads
 * the package's PackageInfo, with its requested permissions, once. collect then reads activities,
 * the installer, the APK path and size, and a long run of hasSystemFeature checks. It also records
 * the permissions, the version and install times from that PackageInfo, and the ad SDK build code.
 * An MD5 of the APK and the service list are added only when enabled. Checks guarded by sdkVersion
 * record 'unknown' with false on older levels, and failed lookups record 'error' with false.
 */
package com.facebook.ads.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;

public class PackageInfoProvider extends SignalCollector {

    private final Context context;
    private final PackageManager packageManager;
    /**
     * Fetched once at construction with GET_PERMISSIONS. It is null when the lookup threw, which
     * collect and collectPermissions record as 'error'.
     */
    private final PackageInfo packageInfo;
    /**
     * Gates the MD5 of the APK in collect.
     */
    private final boolean apkHashEnabled;
    /**
     * Gates collectServices in collect.
     */
    private final boolean servicesEnabled;

    public PackageInfoProvider(final Context context, final boolean apkHashEnabled, final boolean servicesEnabled) {
        this.context = context;
        // Must be assigned before fetchPackageInfo runs on the next line, because that method
        // reads this field. Swapping the two lines would make the lookup throw and leave
        // packageInfo null.
        this.packageManager = context.getPackageManager();
        this.packageInfo = fetchPackageInfo(context);
        this.apkHashEnabled = apkHashEnabled;
        this.servicesEnabled = servicesEnabled;
    }

    /**
     * Streams the file through an MD5 digest in 1024-byte chunks and returns the hash as
     * lower-case hex. The finally block closes the stream even when reading fails. IOException and
     * NoSuchAlgorithmException reach the caller.
     */
    public static String computeMd5(final File file) throws IOException, NoSuchAlgorithmException {
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file), 1024);
            final MessageDigest md = MessageDigest.getInstance("MD5");
            final byte[] buffer = new byte[1024];
            int numRead = 0;
            // The loop ends only when read returns -1. A read of 0 bytes updates nothing and the
            // loop reads again.
            do {
                numRead = is.read(buffer);
                if (numRead > 0) {
                    md.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
            // Signum 1 makes the digest a positive number. toString(16) drops leading zeros, so a
            // digest whose first byte is 0x0F yields 31 hex digits instead of 32.
            return new BigInteger(1, md.digest()).toString(16);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Records the requested permissions as a JSON array of strings. A package that requests none
     * gives an empty array, while a missing PackageInfo gives 'error'.
     */
    private void collectPermissions() {
        final JSONArray permissionsArray = new JSONArray();
        if (packageInfo != null) {
            if (packageInfo.requestedPermissions != null) {
                for (final String curPerm : packageInfo.requestedPermissions) {
                    permissionsArray.put(curPerm);
                }
            }
            putSignal("manifest_permissions", permissionsArray, true);
        } else {
            putSignal("manifest_permissions", "error", false);
        }
    }


    /**
     * Turns any exception, including a package that is not found, into null.
     */
    private PackageInfo fetchPackageInfo(final Context context) {
        try {
            return packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (final Exception e) {
            return null;
        }
    }


    /**
     * Reads the service list in a fresh lookup with GET_SERVICES rather than from packageInfo. At
     * most the first 100 names are stored, while app_services_count holds the full count: 150
     * services give 100 names and a count of 150. Any exception records 'error' for both keys.
     */
    @SuppressLint("CatchGeneralException")
    private void collectServices() {
        final JSONArray servicesArray = new JSONArray();
        try {
            final ServiceInfo[] services = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (int i = 0; i < ((services.length < 100) ? services.length : 100); i++) {
                    servicesArray.put(services[i].name);
                }
            }
            putSignal("app_services_count", services.length, true);
            putSignal("app_services", servicesArray, true);
        } catch (final Exception e) {
            putSignal("app_services", "error", false);
            putSignal("app_services_count", "error", false);
        }
    }

    @Override
    public void collect() {
        // Activity names are capped at 100 in the same way as services, and activities_count holds
        // the total. A null activities array records 'error' for both keys.
        final JSONArray activitiesArray = new JSONArray();
        try {
            final ActivityInfo[] activities = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities != null) {
                for (int i = 0; i < ((activities.length < 100) ? activities.length : 100); i++) {
                    activitiesArray.put(activities[i].name);
                }
                putSignal("activities_count", activities.length, true);
                putSignal("activities", activitiesArray, true);
            } else {
                putSignal("activities_count", "error", false);
                putSignal("activities", "error", false);
            }
        } catch (final Exception e) {
            putSignal("activities", "error", false);
            putSignal("activities_count", "error", false);
        }

        // Recorded as returned, including null.
        putSignal("app_installer_package_name", packageManager.getInstallerPackageName(context.getPackageName()), true);

        try {
            putSignal("app_public_path", packageManager.getApplicationInfo(context.getPackageName(), 0).publicSourceDir, true);
        } catch (final Exception e) {
            putSignal("app_public_path", "error", false);
        }

        // app_size is the length in bytes of the file at publicSourceDir. File.length returns 0
        // when the file cannot be read, so 0 is stored rather than 'error'.
        try {
            final ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

            if (appInfo != null) {
                putSignal("app_size", new File(appInfo.publicSourceDir).length(), true);
            } else {
                putSignal("app_size", "error", false);
            }
        } catch (final Exception e) {
            putSignal("app_size", "error", false);
        }

        // Each hasSystemFeature result is stored as a boolean with true. Unguarded checks like
        // this one run on every API level.
        putSignal("camera_rear", packageManager.hasSystemFeature("android.hardware.camera"), true);

        putSignal("camera_front", packageManager.hasSystemFeature("android.hardware.camera.front"), true);

        putSignal("camera_flash", packageManager.hasSystemFeature("android.hardware.camera.flash"), true);

        putSignal("sensor_accelerometer", packageManager.hasSystemFeature("android.hardware.sensor.accelerometer"), true);

        putSignal("sensor_barometer", packageManager.hasSystemFeature("android.hardware.sensor.barometer"), true);

        putSignal("sensor_gyro", packageManager.hasSystemFeature("android.hardware.sensor.gyroscope"), true);

        putSignal("sensor_compass", packageManager.hasSystemFeature("android.hardware.sensor.compass"), true);

        putSignal("sensor_proximity", packageManager.hasSystemFeature("android.hardware.sensor.proximity"), true);

        // The threshold here is 19; below it the key is 'unknown' with false instead of a feature
        // result. The later guarded blocks follow the same pattern with their own thresholds.
        if (sdkVersion >= 19) {
            putSignal("sensor_step_count", packageManager.hasSystemFeature("android.hardware.sensor.stepcounter"), true);
        } else {
            putSignal("sensor_step_count", "unknown", false);
        }

        if (sdkVersion >= 19) {
            putSignal("sensor_step_detector", packageManager.hasSystemFeature("android.hardware.sensor.stepdetector"), true);
        } else {
            putSignal("sensor_step_detector", "unknown", false);
        }

        if (sdkVersion >= 20) {
            putSignal("sensor_heart", packageManager.hasSystemFeature("android.hardware.sensor.heartrate"), true);
        } else {
            putSignal("sensor_heart", "unknown", false);
        }

        if (sdkVersion >= 21) {
            putSignal("sensor_ambient_temperature", packageManager.hasSystemFeature("android.hardware.sensor.ambient_temperature"), true);
        } else {
            putSignal("sensor_ambient_temperature", "unknown", false);
        }

        if (sdkVersion >= 23) {
            putSignal("sensor_hifi", packageManager.hasSystemFeature("android.hardware.sensor.hifi_sensors"), true);
        } else {
            putSignal("sensor_hifi", "unknown", false);
        }

        putSignal("bluetooth_le_present", packageManager.hasSystemFeature("android.hardware.bluetooth_le"), true);

        // Bluetooth and Wi-Fi presence come from the inherited helpers hasBluetooth and hasWifi
        // rather than from a feature string here.
        putSignal("bluetooth_present", hasBluetooth(context), true);

        if (sdkVersion >= 13) {
            putSignal("screen_portrait", packageManager.hasSystemFeature("android.hardware.screen.portrait"), true);
            putSignal("screen_landscape", packageManager.hasSystemFeature("android.hardware.screen.landscape"), true);
        } else {
            putSignal("screen_portrait", "unknown", false);
            putSignal("screen_landscape", "unknown", false);
        }

        if (sdkVersion >= 26) {
            putSignal("activities_on_secondary_displays", packageManager.hasSystemFeature("android.software.activities_on_secondary_displays"), true);
        } else {
            putSignal("activities_on_secondary_displays", "unknown", false);
        }

        putSignal("nfc", packageManager.hasSystemFeature("android.hardware.nfc"), true);

        if (sdkVersion >= 12) {
            putSignal("usb_host", packageManager.hasSystemFeature("android.hardware.usb.host"), true);
        } else {
            putSignal("usb_host", "unknown", false);
        }

        if (sdkVersion >= 14) {
            putSignal("wifi_direct", packageManager.hasSystemFeature("android.hardware.wifi.direct"), true);
        } else {
            putSignal("wifi_direct", "unknown", false);
        }

        if (sdkVersion >= 24) {
            putSignal("ethernet", packageManager.hasSystemFeature("android.hardware.ethernet"), true);
        } else {
            putSignal("ethernet", "unknown", false);
        }

        collectPermissions();

        if (sdkVersion >= 16) {
            putSignal("television", packageManager.hasSystemFeature("android.hardware.type.television"), true);
        } else {
            putSignal("television", "unknown", false);
        }

        if (sdkVersion >= 20) {
            putSignal("watch", packageManager.hasSystemFeature("android.hardware.type.watch"), true);
        } else {
            putSignal("watch", "unknown", false);
        }

        if (sdkVersion >= 21) {
            putSignal("gamepad", packageManager.hasSystemFeature("android.hardware.gamepad"), true);
            putSignal("live_tv", packageManager.hasSystemFeature("android.software.live_tv"), true);
        } else {
            putSignal("gamepad", "unknown", false);

            putSignal("live_tv", "unknown", false);
        }

        if (sdkVersion >= 23) {
            putSignal("automotive", packageManager.hasSystemFeature("android.hardware.type.automotive"), true);
        } else {
            putSignal("automotive", "unknown", false);
        }

        if (sdkVersion >= 26) {
            putSignal("embedded", packageManager.hasSystemFeature("android.hardware.type.embedded"), true);
        } else {
            putSignal("embedded", "unknown", false);
        }

        if (sdkVersion >= 18) {
            putSignal("app_widgets", packageManager.hasSystemFeature("android.software.app_widgets"), true);
        } else {
            putSignal("app_widgets", "unknown", false);
        }

        if (sdkVersion >= 21) {
            putSignal("open_gles_aep", packageManager.hasSystemFeature("android.hardware.opengles.aep"), true);
        } else {
            putSignal("open_gles_aep", "unknown", false);
        }

        putSignal("microphone", packageManager.hasSystemFeature("android.hardware.microphone"), true);

        if (sdkVersion >= 20) {
            putSignal("printing", packageManager.hasSystemFeature("android.software.print"), true);
        } else {
            putSignal("printing", "unknown", false);
        }

        if (sdkVersion >= 23) {
            putSignal("dactylogram", packageManager.hasSystemFeature("android.hardware.fingerprint"), true);
        } else {
            putSignal("dactylogram", "unknown", false);
        }

        // All five version keys come from the PackageInfo loaded at construction, so they reflect
        // the package as it was then. Without it, each key gets 'error'.
        if (packageInfo != null) {
            putSignal("app_install_date", packageInfo.firstInstallTime, true);

            putSignal("app_last_update", packageInfo.lastUpdateTime, true);

            putSignal("pack_version_code", packageInfo.versionCode, true);

            putSignal("pack_version_name", packageInfo.versionName, true);

            // Uses a strict comparison, so only API 22 and up record the base revision code.
            if (sdkVersion > 21) {
                putSignal("pack_base_revision_code", packageInfo.baseRevisionCode, true);
            } else {
                putSignal("pack_base_revision_code", "unknown", false);
            }
        } else {
            putSignal("app_install_date", "error", false);

            putSignal("app_last_update", "error", false);

            putSignal("pack_version_code", "error", false);

            putSignal("pack_version_name", "error", false);

            putSignal("pack_base_revision_code", "error", false);
        }

        putSignal("telephony_present", packageManager.hasSystemFeature("android.hardware.telephony"), true);

        putSignal("telephony_cdma_present", packageManager.hasSystemFeature("android.hardware.telephony.cdma"), true);

        putSignal("telephony_gsm_present", packageManager.hasSystemFeature("android.hardware.telephony.gsm"), true);

        putSignal("wifi_present", hasWifi(context), true);

        putSignal("touchscreen_multitouch", packageManager.hasSystemFeature("android.hardware.touchscreen.multitouch"), true);

        putSignal("touchscreen_multitouch_distinct", packageManager.hasSystemFeature("android.hardware.touchscreen.multitouch.distinct"), true);

        putSignal("touchscreen_multitouch_jazzhand", packageManager.hasSystemFeature("android.hardware.touchscreen.multitouch.jazzhand"), true);

        putSignal("touchscreen", packageManager.hasSystemFeature("android.hardware.touchscreen"), true);

        putSignal("touchscreen_faketouch_support", packageManager.hasSystemFeature("android.hardware.faketouch"), true);

        if (sdkVersion >= 13) {
            putSignal("touchscreen_faketouch_multitouch_distinct", packageManager.hasSystemFeature("android.hardware.faketouch.multitouch.distinct"), true);
        } else {
            putSignal("touchscreen_faketouch_multitouch_distinct", "unknown", false);
        }

        if (sdkVersion >= 13) {
            putSignal("touchscreen_faketouch_multitouch_jazzhand", packageManager.hasSystemFeature("android.hardware.faketouch.multitouch.jazzhand"), true);
        } else {
            putSignal("touchscreen_faketouch_multitouch_jazzhand", "unknown", false);
        }

        // Looks up the ad SDK version class by name and reads its BUILD field; for a static field,
        // field.get ignores the object passed. If the class or field cannot be found or read, the
        // host app's package name and versionCode are recorded instead.
        try {
            final Class<?> clazz = Class.forName("com.facebook.ads.internal.settings.AdSdkVersion");
            putSignal("client_sdk_name", clazz.getName(), true);
            final Field field = clazz.getDeclaredField("BUILD");
            if (field != null) {
                putSignal("client_sdk_code", String.valueOf(field.get(clazz)), true);
            }
        } catch (final Exception e) {
            putSignal("client_sdk_name", context.getPackageName(), true);
            putSignal("client_sdk_code", String.valueOf(packageInfo.versionCode), true);
        }

        try {
            // Despite the key, this is the host package's versionName, read in a separate lookup
            // with GET_META_DATA. Only NameNotFoundException is caught here.
            putSignal("fb_sdk_version", packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName, true);
        } catch (final PackageManager.NameNotFoundException e) {
            putSignal("fb_sdk_version", "error", false);
        }

        // Only when enabled, hashes the installed APK at sourceDir with computeMd5, reading the
        // whole file on the calling thread. Any failure records 'error'.
        if (apkHashEnabled) {
            try {
                final ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                putSignal("apk_hash", computeMd5(new File(appInfo.sourceDir)), true);
            } catch (final Exception e) {
                putSignal("apk_hash", "error", false);
            }
        }

        // Service names are gathered only when enabled at construction.
        if (servicesEnabled) {
            collectServices();
        }
    }
}
