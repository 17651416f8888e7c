package com.facebook.ads.internal;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Configuration object for signal collection.
 * <p>
 * This class holds all configuration parameters for the SDK.
 * Use {@link Builder} to create instances with fluent API.
 *
 * <h3>Example Usage:</h3>
 * <pre>
 * SignalConfig config = new SignalConfig.Builder()
 *     .setToken("your-token")
 *     .setDebugEnabled(true)
 *     .setMaxBatchSize(10)
 *     .setBaseUrl("https://example.com/")
 *     .build();
 * </pre>
 */
public class SignalConfig {

    /**
     * API token.
     */
    String token;


    /**
     * Debug flag.
     */
    boolean debugEnabled;

    /**
     * Retry flag.
     */
    boolean retryEnabled;

    /**
     * Maximum batch size.
     */
    int maxBatchSize;

    /**
     * No start flag, also taken from the fetched remote config.
     */
    boolean noStart;

    /**
     * Initial delay.
     */
    int initialDelay;

    /**
     * Base url; the app version name is appended to it to fetch the remote config.
     */
    String baseUrl;

    /**
     * Foreground interval
     */
    int foregroundInterval;

    /**
     * Background interval
     */
    int backgroundInterval;

    boolean enabled;
    boolean appInfoEnabled;
    boolean deviceInfoEnabled;
    boolean batteryEnabled;
    boolean wifiEnabled;
    boolean networkInfoEnabled;
    boolean connectivityEnabled;
    boolean simEnabled;
    boolean systemEnabled;
    boolean cellEnabled;
    boolean audioEnabled;
    boolean telephonyEnabled;
    boolean wifiScanEnabled;

    /**
     * Persistence mode; the remote config is only fetched when it is enabled.
     */
    boolean persistenceEnabled;

    /**
     * Callback notified with the fetched remote config.
     */
    ResultCallback callback;

    /**
     * SignalListener to raise Signal event
     */
    SignalListener listener;

    /**
     * Dynamic Signals
     */
    JSONArray dynamicSignals;

    /**
     * Sampling
     */
    Map<String, Integer> sampling;

    /**
     * Excluded Signals
     */
    Set<String> excludedSignals;

    /**
     * Returns whether telephony signal collection is enabled.
     *
     * @return {@code true} if telephony collection is enabled
     */
    public boolean isTelephonyEnabled() { return telephonyEnabled; }

    /**
     * Returns whether WiFi scan is enabled.
     *
     * @return {@code true} if WiFi scan is enabled
     */
    public boolean isWifiScanEnabled() { return wifiScanEnabled; }

    /**
     * Whether sensor signal collection is enabled.
     */
    boolean sensorEnabled;

    /**
     * Returns whether sensor signal collection is enabled.
     *
     * @return {@code true} if sensor collection is enabled
     */
    public boolean isSensorEnabled() { return sensorEnabled; }

    /**
     * Whether network stats collection is enabled.
     */
    boolean networkStatsEnabled;

    /**
     * Returns whether network stats collection is enabled.
     *
     * @return {@code true} if network stats are collected
     */
    public boolean isNetworkStatsEnabled() { return networkStatsEnabled; }

    /**
     * Whether Bluetooth signals are enabled.
     */
    boolean bluetoothEnabled;

    /**
     * Returns whether Bluetooth signals are enabled.
     *
     * @return {@code true} if Bluetooth collection is enabled
     */
    public boolean isBluetoothEnabled() { return bluetoothEnabled; }

    /**
     * Whether detailed device info is enabled.
     */
    boolean deviceDetailEnabled;

    /**
     * Returns whether detailed device info is enabled.
     *
     * @return {@code true} if device detail collection is enabled
     */
    public boolean isDeviceDetailEnabled() { return deviceDetailEnabled; }

    /**
     * Whether storage info collection is enabled.
     */
    boolean storageEnabled;

    /**
     * Returns whether storage info collection is enabled.
     *
     * @return {@code true} if storage info is collected
     */
    public boolean isStorageEnabled() { return storageEnabled; }

    /**
     * Whether network detail collection is enabled.
     */
    boolean networkDetailEnabled;

    /**
     * Returns whether network detail collection is enabled.
     *
     * @return {@code true} if network detail collection is enabled
     */
    public boolean isNetworkDetailEnabled() { return networkDetailEnabled; }

    /**
     * Returns the API token.
     *
     * @return The token, may be null
     */
    public String getToken() {
        return token;
    }

    /**
     * Returns the debug flag.
     *
     * @return {@code true} if debug mode is active
     */
    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    /**
     * Returns the retry flag.
     *
     * @return {@code true} if retry is active
     */
    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    /**
     * Returns the initial delay.
     *
     * @return Initial delay
     */
    public int getInitialDelay() {
        return initialDelay;
    }

    /**
     * Returns the maximum batch size.
     *
     * @return Maximum batch size
     */
    public int getMaxBatchSize() {
        return maxBatchSize;
    }

    /**
     * Returns listener
     *
     * @return signal listener
     */
    public SignalListener getListener() {
        return listener;
    }

    /**
     * Returns BaseUrl
     *
     * @return base url
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Returns Background interval
     *
     * @return background interval
     */
    public int getBackgroundInterval() {
        return backgroundInterval;
    }

    /**
     * Returns Foreground interval
     *
     * @return foreground interval
     */
    public int getForegroundInterval() {
        return foregroundInterval;
    }

    /**
     * Returns no start
     *
     * @return no start
     */
    public boolean isNoStart() {
        return noStart;
    }

    /**
     * Returns sampling
     *
     * @return sampling
     */
    public Map<String, Integer> getSampling() {
        return sampling;
    }

    /**
     * Returns dynamic signals
     *
     * @return dynamic signals
     */
    public JSONArray getDynamicSignals() {
        return dynamicSignals;
    }

    /**
     * Returns excluded signals
     *
     * @return excluded signals
     */
    public Set<String> getExcludedSignals() {
        return excludedSignals;
    }

    /**
     * Returns persistence enabled
     *
     * @return persistence enabled
     */
    public boolean isPersistenceEnabled() {
        return persistenceEnabled;
    }

    /**
     * Returns ResultCallback
     *
     * @return ResultCallback
     */
    public ResultCallback getCallback() {
        return callback;
    }


    /**
     * Returns whether signal collection is enabled at all.
     *
     * @return {@code true} if signals are collected
     */
    public boolean isEnabled() { return enabled; }

    /**
     * Returns whether app info collection is enabled.
     *
     * @return {@code true} if app info is collected
     */
    public boolean isAppInfoEnabled() { return appInfoEnabled; }

    /**
     * Returns whether device info collection is enabled.
     *
     * @return {@code true} if device info is collected
     */
    public boolean isDeviceInfoEnabled() { return deviceInfoEnabled; }

    /**
     * Returns whether battery info collection is enabled.
     *
     * @return {@code true} if battery info is collected
     */
    public boolean isBatteryEnabled() { return batteryEnabled; }

    /**
     * Returns whether WiFi info collection is enabled.
     *
     * @return {@code true} if WiFi info is collected
     */
    public boolean isWifiEnabled() { return wifiEnabled; }

    /**
     * Returns whether network info collection is enabled.
     *
     * @return {@code true} if network info is collected
     */
    public boolean isNetworkInfoEnabled() { return networkInfoEnabled; }

    /**
     * Returns whether connectivity info collection is enabled.
     *
     * @return {@code true} if connectivity info is collected
     */
    public boolean isConnectivityEnabled() { return connectivityEnabled; }

    /**
     * Returns whether SIM info collection is enabled.
     *
     * @return {@code true} if SIM info is collected
     */
    public boolean isSimEnabled() { return simEnabled; }

    /**
     * Returns whether system info collection is enabled.
     *
     * @return {@code true} if system info is collected
     */
    public boolean isSystemEnabled() { return systemEnabled; }

    /**
     * Returns whether cell info collection is enabled.
     *
     * @return {@code true} if cell info is collected
     */
    public boolean isCellEnabled() { return cellEnabled; }

    /**
     * Returns whether audio info collection is enabled.
     *
     * @return {@code true} if audio info is collected
     */
    public boolean isAudioEnabled() { return audioEnabled; }

    private SignalConfig() {
    }

    /**
     * Builder class for constructing {@link SignalConfig} instances.
     */
    public static class Builder {
        private String token;
        private boolean debugEnabled;
        private boolean retryEnabled;
        private int maxBatchSize;
        private int initialDelay;
        private String baseUrl;
        private int foregroundInterval;
        private int backgroundInterval;
        private boolean noStart;
        private SignalListener listener;
        private Map<String, Integer> sampling;
        private Set<String> excludedSignals;
        private JSONArray dynamicSignals;
        private boolean persistenceEnabled;
        private ResultCallback callback;

        // Granular collector toggles
        private boolean enabled;
        private boolean appInfoEnabled;
        private boolean deviceInfoEnabled;
        private boolean batteryEnabled;
        private boolean wifiEnabled;
        private boolean networkInfoEnabled;
        private boolean connectivityEnabled;
        private boolean simEnabled;
        private boolean systemEnabled;
        private boolean cellEnabled;
        private boolean audioEnabled;
        private boolean telephonyEnabled;
        private boolean wifiScanEnabled;
        private boolean sensorEnabled;

        // Toggles without setters, always false when built
        private boolean networkStatsEnabled;
        private boolean bluetoothEnabled;
        private boolean deviceDetailEnabled;
        private boolean storageEnabled;
        private boolean networkDetailEnabled;

        /**
         * Builds the {@link SignalConfig} instance.
         *
         * @return Configured SignalConfig with default values where not specified
         */
        public SignalConfig build() {
            SignalConfig config = new SignalConfig();
            config.debugEnabled = debugEnabled;
            config.token = token;
            config.retryEnabled = retryEnabled;
            config.initialDelay = initialDelay;
            config.maxBatchSize = maxBatchSize;
            config.listener = listener;
            config.baseUrl = baseUrl;
            config.backgroundInterval = backgroundInterval;
            config.foregroundInterval = foregroundInterval;
            config.noStart = noStart;
            config.sampling = sampling;
            config.dynamicSignals = dynamicSignals;
            config.persistenceEnabled = persistenceEnabled;
            config.callback = callback;
            config.excludedSignals = excludedSignals;

            // Granular collector toggles
            config.enabled = enabled;
            config.appInfoEnabled = appInfoEnabled;
            config.deviceInfoEnabled = deviceInfoEnabled;
            config.batteryEnabled = batteryEnabled;
            config.wifiEnabled = wifiEnabled;
            config.networkInfoEnabled = networkInfoEnabled;
            config.connectivityEnabled = connectivityEnabled;
            config.simEnabled = simEnabled;
            config.systemEnabled = systemEnabled;
            config.cellEnabled = cellEnabled;
            config.audioEnabled = audioEnabled;

            config.telephonyEnabled = telephonyEnabled;
            config.wifiScanEnabled = wifiScanEnabled;
            config.sensorEnabled = sensorEnabled;

            // Toggles without setters
            config.networkStatsEnabled = networkStatsEnabled;
            config.bluetoothEnabled = bluetoothEnabled;
            config.deviceDetailEnabled = deviceDetailEnabled;
            config.storageEnabled = storageEnabled;
            config.networkDetailEnabled = networkDetailEnabled;

            return config;
        }

        /**
         * Sets the retry flag.
         *
         * @param retryEnabled {@code true} to enable retries
         * @return This builder for method chaining
         */
        public Builder setRetryEnabled(boolean retryEnabled) {
            this.retryEnabled = retryEnabled;
            return this;
        }

        /**
         * Sets the background interval.
         */
        public Builder setBackgroundInterval(int seconds) {
            this.backgroundInterval = seconds;
            return this;
        }

        /**
         * Sets the foreground interval.
         */
        public Builder setForegroundInterval(int seconds) {
            this.foregroundInterval = seconds;
            return this;
        }


        public Builder setEnabled(boolean enabled) { this.enabled = enabled; return this; }
        public Builder setAppInfoEnabled(boolean enabled) { this.appInfoEnabled = enabled; return this; }
        public Builder setDeviceInfoEnabled(boolean enabled) { this.deviceInfoEnabled = enabled; return this; }
        public Builder setBatteryEnabled(boolean enabled) { this.batteryEnabled = enabled; return this; }
        public Builder setWifiEnabled(boolean enabled) { this.wifiEnabled = enabled; return this; }
        public Builder setNetworkInfoEnabled(boolean enabled) { this.networkInfoEnabled = enabled; return this; }
        public Builder setConnectivityEnabled(boolean enabled) { this.connectivityEnabled = enabled; return this; }
        public Builder setSimEnabled(boolean enabled) { this.simEnabled = enabled; return this; }
        public Builder setSystemEnabled(boolean enabled) { this.systemEnabled = enabled; return this; }
        public Builder setCellEnabled(boolean enabled) { this.cellEnabled = enabled; return this; }
        public Builder setAudioEnabled(boolean enabled) { this.audioEnabled = enabled; return this; }

        /**
         * Enables or disables telephony signal collection.
         *
         * @param enabled {@code true} to enable telephony
         * @return This builder for method chaining
         */
        public Builder setTelephonyEnabled(boolean enabled) {
            this.telephonyEnabled = enabled;
            return this;
        }

        /**
         * Enables or disables WiFi scan results collection.
         *
         * @param enabled {@code true} to enable WiFi results
         * @return This builder for method chaining
         */
        public Builder setWifiScanEnabled(boolean enabled) {
            this.wifiScanEnabled = enabled;
            return this;
        }

        /**
         * Enables or disables Sensor signal collection.
         *
         * @param enabled {@code true} to enable sensor
         * @return This builder for method chaining
         */
        public Builder setSensorEnabled(boolean enabled) {
            this.sensorEnabled = enabled;
            return this;
        }

        /**
         * Sets the maximum batch size.
         *
         * @param maxBatchSize Maximum batch size
         * @return This builder for method chaining
         */
        public Builder setMaxBatchSize(int maxBatchSize) {
            this.maxBatchSize = maxBatchSize;
            return this;
        }

        public Builder setNoStart(boolean noStart) {
            this.noStart = noStart;
            return this;
        }

        public Builder setPersistenceEnabled(boolean enabled) {
            this.persistenceEnabled = enabled;
            return this;
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

        public Builder setInitialDelay(int initialDelay) {
            this.initialDelay = initialDelay;
            return this;
        }


        public Builder setListener(SignalListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setCallback(ResultCallback callback) {
            this.callback = callback;
            return this;
        }


        public Builder setDynamicSignals(JSONArray dynamicSignals) {
            this.dynamicSignals = dynamicSignals;
            return this;
        }

        public Builder setSampling(Map<String, Integer> sampling) {
            this.sampling = sampling;
            return this;
        }

        public Builder setExcludedSignals(Set<String> excludedSignals) {
            this.excludedSignals = excludedSignals;
            return this;
        }
    }
}
