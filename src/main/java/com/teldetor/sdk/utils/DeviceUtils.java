package com.teldetor.sdk.utils;

import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtils {
    private static final String UNIQUE_ID = "unique_id";

    /**
     * An id made once per installation and kept in the SDK's preferences; it is the device's serial
     * number for the backend.
     */
    public static String getUniqueId() {
        String id = (String) HboSpUtils.get(UNIQUE_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            HboSpUtils.put(UNIQUE_ID, id);
        }
        return id;
    }
}
