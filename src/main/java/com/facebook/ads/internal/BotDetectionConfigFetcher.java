/*
 * Fetches a remote settings JSON with a GET to the base URL plus the app's version name, and
 * merges it into the current SignalConfig. fetch runs only when persistence is enabled and no
 * earlier fetch has completed. applyResponse parses the body, combines it with the current
 * settings, rebuilds the config through its Builder and reports the raw body and a serialized
 * summary to the config's callback. The fetched flag is set only after applyResponse returns
 * normally, so a thrown exception leaves it false and a later fetch tries again. Callers should
 * read getConfig after fetch, since the instance passed to the constructor is replaced.
 */
package com.facebook.ads.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BotDetectionConfigFetcher {
    /**
     * Replaced with a freshly built instance on each apply rather than changed field by field.
     */
    private SignalConfig config;
    private final Context context;
    private final AtomicBoolean fetched;
    private static final String TAG = "td";

    public BotDetectionConfigFetcher(Context context, SignalConfig serviceConfig) {
        this.config = serviceConfig;
        this.context = context;
        this.fetched = new AtomicBoolean();

    }

    private void applyResponse(HttpResponse response) {
        // Taken before the rebuild; the rebuilt config carries the same callback.
        ResultCallback callback = config.getCallback();

        // Each local starts from the current config, so a null body, a status other than 200 or a
        // parse error keeps the local setting. A JSONException partway through keeps whatever was
        // already assigned, for example new intervals but no new sampling.
        int bg_interval = config.getBackgroundInterval();
        int fg_interval = config.getForegroundInterval();
        boolean no_start = config.isNoStart();
        // These are the config's own collections, so the entries added below also appear in the
        // old config object.
        Map<String, Integer> samplingMap = config.getSampling();
        JSONArray dynamic_signals = config.getDynamicSignals();
        Set<String> excludedSignalsSet = config.getExcludedSignals();

        String val = response.getBody();
        if (val != null) {
            try {
                if (response.getStatusCode() == 200) {
                    JSONObject settings = new JSONObject(val);
                    // The remote value can only raise the interval. With local 300, remote 60
                    // gives 300 and remote 900 gives 900; a missing key becomes -1 and keeps 300.
                    int i_bg_interval = settings.has("bg_interval") ? settings.getInt("bg_interval") : -1;
                    bg_interval = Math.max(i_bg_interval, config.getBackgroundInterval());
                    int i_fg_interval = settings.has("fg_interval") ? settings.getInt("fg_interval") : -1;
                    fg_interval = Math.max(i_fg_interval, config.getForegroundInterval());

                    // Once nostart is true locally it stays true; the remote side can only switch
                    // it on, with any non-zero integer.
                    boolean nostart = config.isNoStart() || settings.has("nostart") && settings.getInt("nostart") != 0;
                    no_start = nostart;

                    if (settings.has("sampling")) {
                        // Sampling arrives as a string holding a JSON object. Each value is parsed
                        // to an int and overwrites an existing key, so "10" under "wifi" sets wifi
                        // to 10. A non-numeric value throws NumberFormatException, which this
                        // catch does not handle and which ends in fetch's catch.
                        JSONObject samplingJson = new JSONObject(settings.getString("sampling"));
                        Iterator<String> s_it = samplingJson.keys();
                        while (s_it.hasNext()) {
                            String i = (String) s_it.next();
                            int key_value = Integer.parseInt(samplingJson.optString(i));
                            samplingMap.put(i, key_value);
                        }
                    }
                    // Replaces the dynamic signals outright; when the key is absent the result is
                    // an empty array, not the local list.
                    dynamic_signals = settings.has("dynamic_signals") ? settings.getJSONArray("dynamic_signals") : new JSONArray();
                    // Remote exclusions are only added to the existing set; nothing is removed
                    // from it.
                    JSONArray json_excluded = settings.has("excluded_signals") ? settings.getJSONArray("excluded_signals") : new JSONArray();

                    for (int i = 0; i < json_excluded.length(); i++) {
                        excludedSignalsSet.add(json_excluded.g(i));
                    }

                }
            } catch (JSONException e) {
                Log.e(TAG, "Json Parsing Error ", e);
            }
        }

        // Rebuilt even when the request failed, in which case it carries the local values.
        config = new SignalConfig.Builder()
            .setBaseUrl(config.getBaseUrl())
            .setBackgroundInterval(bg_interval)
            .setForegroundInterval(fg_interval)
            .setToken(config.getToken())
            .setRetryEnabled(config.isRetryEnabled())
            .setDebugEnabled(config.isDebugEnabled())
            .setMaxBatchSize(config.getMaxBatchSize())
            .setNoStart(no_start)
            .setInitialDelay(config.getInitialDelay())
            .setPersistenceEnabled(config.isPersistenceEnabled())
            .setListener(config.getListener())
            .setCallback(config.getCallback())
            .setExcludedSignals(excludedSignalsSet)
            .setEnabled(config.isEnabled())
            .setAppInfoEnabled(config.isAppInfoEnabled())
            .setDeviceInfoEnabled(config.isDeviceInfoEnabled())
            .setBatteryEnabled(config.isBatteryEnabled())
            .setWifiEnabled(config.isWifiEnabled())
            .setNetworkInfoEnabled(config.isNetworkInfoEnabled())
            .setConnectivityEnabled(config.isConnectivityEnabled())
            .setSimEnabled(config.isSimEnabled())
            .setSystemEnabled(config.isSystemEnabled())
            .setCellEnabled(config.isCellEnabled())
            .setAudioEnabled(config.isAudioEnabled())
            .setTelephonyEnabled(config.isTelephonyEnabled())
            .setWifiScanEnabled(config.isWifiScanEnabled())
            .build();
        if (callback != null) {
            // The body passed on may be null, and the error text comes from the response's error
            // stream or exception message.
            callback.onResult(PlatformUtils.getPlatform(), val, serializeConfig(bg_interval, fg_interval, no_start, samplingMap, dynamic_signals, excludedSignalsSet), response.getError());
        }

    }

    @SuppressLint({"CatchGeneralException"})
    public void fetch() {
        // Skipped entirely without persistence; after one completed fetch, later calls do nothing.
        if (this.config.isPersistenceEnabled() && !this.fetched.get()) {
            try {
                // The version name is appended as is, so a base ending in "config/" with version
                // "1.2.3" requests "config/1.2.3". A missing package ends in the general catch
                // below.
                String versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
                HttpClient httpClient = new HttpClient(this.config.getBaseUrl() + versionName, "GET");
                HttpResponse response = httpClient.execute();

                applyResponse(response);

                // Reached only when applyResponse finished without throwing.
                this.fetched.compareAndSet(false, true);
            } catch (Exception e) {
                Log.e(TAG, "BaseBotDetection::WhiteOpsConfigReader PackageManager.NameNotFoundException", e);
            }
        }
    }

    public boolean isFetched() {
        return this.fetched.get();
    }

    /**
     * Builds the summary sent to the callback: nostart becomes 1 or 0, the intervals go in as
     * numbers, and dynamic and excluded signals go in as their string forms.
     */
    private String serializeConfig(int bg_interval, int fg_interval, boolean nostart, Map<String, Integer> sampling, JSONArray dynamic_signals, Set<String> excluded_signals) {
        JSONObject serialized = new JSONObject();
        try {
            int i_nostart = nostart ? 1 : 0;
            serialized.put("nostart", i_nostart);
            serialized.put("fg_interval", fg_interval);
            serialized.put("bg_interval", bg_interval);
            serialized.put("sampling", (Object) sampling);
            // A null list or set is stored as an empty array or set object instead of a string.
            serialized.put("dynamic_signals", dynamic_signals != null ? (Object) dynamic_signals.toString() : (Object) new JSONArray());
            serialized.put("excluded_signals", excluded_signals != null ? (Object) excluded_signals.toString() : (Object) new HashSet<>());
        } catch (JSONException e) {
            Log.e(TAG, "JSONException", e);
        }
        return serialized.toString();
    }

    public SignalConfig getConfig() { return config; }
}
