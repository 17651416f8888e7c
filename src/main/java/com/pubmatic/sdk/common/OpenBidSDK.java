package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.UserData;

/**
 * Static configuration methods of the OpenBid SDK.
 */
public class OpenBidSDK {

    /**
     * Enables/disables SDK log messages.
     *
     * @param enabled if <b>TRUE</b> then log messages will be displayed on the console. Otherwise, messages won't be logged.
     */
    public static void setLogEnabled(boolean enabled) {
        // Settings go to the shared SdkSettings instance, so each call overrides the previous
        // value for all later use.
        SdkSettings.getInstance().setLogEnabled(enabled);
    }

    /**
     * Specifies User data to be passed to the SDK.
     *
     * @param userData {@link UserData} object with user data.
     */
    public static void setUserData(UserData userData) {
        SdkSettings.getInstance().setUserData(userData);
    }

    /**
     * Enables/disables Test mode of The OpenBid SDK.
     */
    public static void setTestMode(boolean testModeEnable) {
        SdkSettings.getInstance().setTestMode(testModeEnable);
    }

    /**
     * Each hash type carries a fixed string code: RAW "1", SHA1 "2", MD5 "3".
     */
    public enum HashType {
        RAW("1"),
        SHA1("2"),
        MD5("3");

        private final String value;

        HashType(String value) {
            this.value = value;
        }
    }

    public enum LogLevel {
        /**
         * Numeric levels rise with severity, from All at 0 to Off at 6.
         */
        All(0),
        Verbose(1),
        Debug(2),
        Info(3),
        Warn(4),
        Error(5),
        Off(6);

        final int level;

        LogLevel(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }
}
