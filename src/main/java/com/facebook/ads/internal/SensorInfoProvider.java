/*
 * Records a JSON description for each of six sensor kinds: light, proximity, gyroscope,
 * accelerometer, geomagnetic rotation vector and pressure. Any kind the device does not list gets
 * 'unknown'. collect fetches the SensorManager, resets the found flags, and on API 20 and up scans
 * every sensor, passing matches to putSensor. It then fills in the kinds still unfound.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorInfoProvider extends SignalCollector {

    /**
     * Field names used in each sensor's JSON object.
     */
    private final String keyName = "name";
    private final String keyVendor = "vendor";
    private final String keyVersion = "version";
    private final String keyType = "type";
    private final String keyMaxRange = "max_range";
    private final String keyResolution = "resolution";
    private final String keyPower = "power";
    private final String keyMinDelay = "min_delay";
    private final String keyMaxDelay = "max_delay";
    private final String keyId = "id";
    private final Context context;
    /**
     * Fetched anew on every collect call. It may be null, in which case no sensors are scanned.
     */
    protected SensorManager sensorManager;
    /**
     * Set during a scan when a sensor of that kind is recorded, then read to decide which keys get
     * 'unknown'. Reset at the start of each collect so an earlier call cannot suppress them.
     */
    private boolean lightFound;
    private boolean proximityFound;
    private boolean gyroFound;
    private boolean accelerometerFound;
    private boolean compassFound;
    private boolean barometerFound;

    public SensorInfoProvider(final Context context) {
        this.context = context;
    }

    /**
     * Builds one object from the sensor's getters and records it under the given key. max_delay is
     * 0 below Lollipop and id is 0 below N, since those getters appear at those levels.
     */
    private void putSensor(final String name, final Sensor sensor) {
        final JSONObject sensorJson = new JSONObject();
        try {
            sensorJson.put(keyName, sensor.getName());
            sensorJson.put(keyVendor, sensor.getVendor());
            sensorJson.put(keyType, sensor.getType());
            sensorJson.put(keyPower, sensor.getPower());
            sensorJson.put(keyVendor, sensor.getVendor());
            sensorJson.put(keyVersion, sensor.getVersion());
            sensorJson.put(keyMinDelay, sensor.getMinDelay());
            sensorJson.put(keyMaxDelay, ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? sensor.getMaxDelay() : 0));
            sensorJson.put(keyMaxRange, sensor.getMaximumRange());
            sensorJson.put(keyResolution, sensor.getResolution());
            sensorJson.put(keyId, ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? sensor.getId() : 0));
            putSignal(name, sensorJson, true);
        } catch (final JSONException e) {
            putSignal(name, "error", false);
        }
    }

    public void collect() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        lightFound = false;
        proximityFound = false;
        gyroFound = false;
        accelerometerFound = false;
        compassFound = false;
        barometerFound = false;

        // getStringType exists from API 20 (KITKAT_WATCH). Below that level, or without a
        // SensorManager, the scan is skipped and every kind ends up 'unknown'.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT_WATCH &&
                sensorManager != null) {
            final List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);

            for (int i = 0; i < sensors.size(); i++) {
                final Sensor sensor = sensors.get(i);

                // The checks are independent ifs, and every matching sensor is passed to putSensor
                // under the same key. A device listing two light sensors therefore makes two calls
                // for hw_light_sensor.
                if (Sensor.STRING_TYPE_LIGHT.equals(sensor.getStringType())) {
                    putSensor("hw_light_sensor", sensor);
                    lightFound = true;
                }

                if (Sensor.STRING_TYPE_PROXIMITY.equals(sensor.getStringType())) {
                    putSensor("hw_proximity_sensor", sensor);
                    proximityFound = true;
                }

                if (Sensor.STRING_TYPE_GYROSCOPE.equals(sensor.getStringType())) {
                    putSensor("hw_gyro", sensor);
                    gyroFound = true;
                }

                if (Sensor.STRING_TYPE_ACCELEROMETER.equals(sensor.getStringType())) {
                    putSensor("hw_accelerometer", sensor);
                    accelerometerFound = true;
                }

                // hw_compass is matched on the geomagnetic rotation vector type, not the magnetic
                // field type.
                if (Sensor.STRING_TYPE_GEOMAGNETIC_ROTATION_VECTOR.equals(sensor.getStringType())) {
                    putSensor("hw_compass", sensor);
                    compassFound = true;
                }

                if (Sensor.STRING_TYPE_PRESSURE.equals(sensor.getStringType())) {
                    putSensor("hw_barometer", sensor);
                    barometerFound = true;
                }
            }
        }

        // Kinds with no matching sensor, including every kind when the scan was skipped, are
        // recorded as 'unknown' with false.
        if (!lightFound) {
            putSignal("hw_light_sensor", "unknown", false);
        }

        if (!proximityFound) {
            putSignal("hw_proximity_sensor", "unknown", false);
        }

        if (!gyroFound) {
            putSignal("hw_gyro", "unknown", false);
        }

        if (!accelerometerFound) {
            putSignal("hw_accelerometer", "unknown", false);
        }

        if (!compassFound) {
            putSignal("hw_compass", "unknown", false);
        }

        if (!barometerFound) {
            putSignal("hw_barometer", "unknown", false);
        }
    }
}
