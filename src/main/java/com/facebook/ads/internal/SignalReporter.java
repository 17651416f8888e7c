/*
 * Runs the collectors that the config enables, then wraps everything they recorded into an
 * encrypted payload and hands it to the config's listener. Each flag in SignalConfig starts one
 * collector, and all of them write to the static values and errors objects in BaseSignalCollector.
 * The reporter then takes those shared objects, and buildPayload nests them under
 * sdk.android.data. That JSON is encrypted with the endpoint's key and stored under "wo" next to
 * the endpoint path and the key.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalReporter {

    private final Context context;

    private final SignalConfig config;
    private final EndpointConfig endpointConfig;
    private static final String TAG = "tr";
    /**
     * Starts empty; collectAndReport points it at the shared static object, so a buildPayload call
     * before that reports empty values and errors.
     */
    private JSONObject values;
    private JSONObject errors;

    /**
     * Creates a new SignalReporter instance.
     *
     * @param context        Application context for collecting device information
     * @param config         SignalConfig instance
     * @param endpointConfig Endpoint path and key for the encrypted payload
     */
    public SignalReporter(Context context, SignalConfig config, EndpointConfig endpointConfig) {
        this.context = context;
        this.config = config;
        this.endpointConfig = endpointConfig;
        this.values = new JSONObject();
        this.errors = new JSONObject();
    }

    public void collectAndReport(
        String event,
        String config_id,
        String order_id
    ) {
        // Master switch: when it is off, nothing is collected and the listener is not called.
        if (!config.isEnabled()) return;

        // Later collectors overwrite earlier ones on a shared key because all of them write into
        // one object. Keys from earlier runs also remain, since the collectors only add keys.
        if (config.isAppInfoEnabled()) new AppInfoCollector(context).collect();
        if (config.isDeviceInfoEnabled()) new DeviceInfoCollector(context, config.isDeviceDetailEnabled()).collect();
        if (config.isBatteryEnabled()) new BatteryCollector(context).collect();
        if (config.isWifiEnabled()) new WifiCollector(context, config.isWifiScanEnabled()).collect();
        if (config.isNetworkInfoEnabled()) new PackageInfoProvider(context, config.isNetworkStatsEnabled(), config.isNetworkDetailEnabled()).collect();
        if (config.isConnectivityEnabled()) new ConnectivityCollector(context).collect();
        if (config.isSimEnabled()) new SimCollector(context).collect();
        if (config.isSystemEnabled()) new SystemCollector(context).collect();
        if (config.isCellEnabled()) new BluetoothCollector(context, config.isBluetoothEnabled()).collect();
        if (config.isAudioEnabled()) new AudioSignalCollector(context).collect();

        if (config.isTelephonyEnabled()) new NetworkInfoProvider(context).collect();
        if (config.isSensorEnabled()) new SensorCollector(context).collect();
        if (config.isStorageEnabled()) new SensorInfoProvider(context).collect();

        // Assigns references, so the payload reflects the shared objects' contents at the moment
        // buildPayload runs.
        values = BaseSignalCollector.signalValues;
        errors = BaseSignalCollector.signalErrors;

        String payload = buildPayload();
        // Without a listener the payload is still built, then dropped.
        if (config.getListener() != null) {
            config.getListener().onSignalEvent(
                event,
                config_id,
                order_id,
                PlatformUtils.getPlatform(),
                PlatformUtils.ReportType.NATIVE.toString(),
                payload,
                "{}"
            );
        }
    }

    public String buildPayload() {
        JSONObject payload = new JSONObject();

        try {
            JSONObject wo = new JSONObject();
            // The same endpoint key both builds the Encryptor and is stored under "decryption_key"
            // beside the encrypted data.
            Encryptor encryptor = new Encryptor(endpointConfig.getDecryptionKey());
            wo.put("endpoint_path", endpointConfig.getEndpointPath());
            wo.put("decryption_key", endpointConfig.getDecryptionKey());

            JSONObject signalsData = new JSONObject();

            signalsData.put("values", values);
            // Deltas is always an empty map here; only values and errors carry collected data.
            signalsData.put("deltas", (Object) new HashMap<>());
            signalsData.put("errors", errors);

            JSONObject androidData = new JSONObject();
            androidData.put("ci", "CLIENT_ID");
            androidData.put("data", signalsData);

            JSONObject sdkData = new JSONObject();
            sdkData.put("android", androidData);

            JSONObject tSdk = new JSONObject();
            tSdk.put("sdk", sdkData);

            // Undo the escaping of forward slashes before encrypting
            String encrypted = encryptor.encrypt(tSdk.toString().replace("\\/", "/"));

            // The inner JSON is replaced by its encrypted string, so receivers see only the path,
            // the key and this string.
            wo.put("data", encrypted);
            payload.put("wo", wo);
        } catch (JSONException e) {
            // On a JSONException the partly filled payload is returned; a failure before "wo" is
            // added yields "{}".
            Log.e(TAG, "Error building Native Signal JSON", e);
        }

        return payload.toString();
    }
}
