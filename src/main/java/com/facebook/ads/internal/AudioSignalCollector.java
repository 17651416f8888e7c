/*
 * Reads the device's audio state through the system AudioManager and records each reading with
 * putSignal into the signal store that all collectors share. A reading goes in as a value under
 * its key, or as "error" or "unknown" into the errors object when the manager is missing or the
 * API level is too low. collect is the public entry point: it records input devices, then calls
 * collectAudioState for headset, music and speakerphone, then ringer mode and seven stream
 * volumes. The manager is fetched once in the constructor, and each group of readings checks it
 * for null on its own.
 */
package com.facebook.ads.internal;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collector for audio-related signals.
 * <p>
 * Collects information about audio devices, routing, volume streams, and ringer mode.
 * Handles API-level compatibility for device enumeration.
 */
public class AudioSignalCollector extends BaseSignalCollector {

    /**
     * Null when getSystemService returns no service, in which case every reading below falls back
     * to "error".
     */
    private final AudioManager audioManager;

    /**
     * Creates a new AudioSignalCollector.
     *
     * @param context Application context for accessing AudioManager
     */
    public AudioSignalCollector(Context context) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    private void collectAudioState() {
        if (audioManager != null) {
            // getDevices needs API 23, so sdkVersion above 22 is the same test as the "at least M"
            // check in collect.
            if (sdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
                AudioDeviceInfo[] devices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

                // Stops at the first wired headset or wired headphones output; an empty device
                // list leaves the value false.
                boolean headsetFound = false;
                for (AudioDeviceInfo device : devices) {
                    if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                        headsetFound = true;
                        break;
                    }
                }
                // For example, outputs of built-in speaker plus wired headphones record true.
                putSignal("wired_headset", headsetFound, true);
            } else {
                putSignal("wired_headset", "unknown", false);
            }
            putSignal("music_active", audioManager.isMusicActive(), true);
            putSignal("speakerphone", audioManager.isSpeakerphoneOn(), true);
        } else {
            putSignal("wired_headset", "error", false);
            putSignal("music_active", "error", false);
            putSignal("speakerphone", "error", false);
        }
    }

    public void collect() {
        JSONArray inputDevices = new JSONArray();
        AudioDeviceInfo[] devices;
        // Below API 23, or with no manager, the key goes to errors as "unknown" rather than
        // "error".
        if (sdkVersion >= Build.VERSION_CODES.M && audioManager != null) {
            try {
                devices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
                for (AudioDeviceInfo info : devices) {
                    JSONObject obj = new JSONObject();
                    // Each device becomes an object like {"ProductName": name, "Type": type
                    // constant}; no devices still records an empty array as a value.
                    obj.put("ProductName", info.getProductName().toString());
                    obj.put("Type", info.getType());
                    inputDevices.put(obj);
                }
                putSignal("audio_devices", inputDevices, true);
            } catch (JSONException e) {
                putSignal("audio_devices", "error", false);
            }
        } else {
            putSignal("audio_devices", "unknown", false);
        }


        // All keys land in the same shared object, so a key written by another collector with the
        // same name is overwritten here.
        collectAudioState();

        if (audioManager != null) {
            putSignal("ringer_mode", audioManager.getRingerMode(), true);
        } else {
            putSignal("ringer_mode", "error", false);
        }

        if (audioManager != null) {
            // Stores the raw volume index for each stream, not a fraction of its maximum; music at
            // step 7 of 15 is stored as 7.
            putSignal("stream_system", audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM), true);
            putSignal("stream_notification", audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION), true);
            putSignal("stream_music", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), true);
            putSignal("stream_ring", audioManager.getStreamVolume(AudioManager.STREAM_RING), true);
            putSignal("stream_dtmf", audioManager.getStreamVolume(AudioManager.STREAM_DTMF), true);
            putSignal("stream_voice_call", audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL), true);
            putSignal("stream_alarm", audioManager.getStreamVolume(AudioManager.STREAM_ALARM), true);
        } else {
            putSignal("stream_system", "error", false);
            putSignal("stream_notification", "error", false);
            putSignal("stream_music", "error", false);
            putSignal("stream_ring", "error", false);
            putSignal("stream_dtmf", "error", false);
            putSignal("stream_voice_call", "error", false);
            putSignal("stream_alarm", "error", false);
        }
    }
}
