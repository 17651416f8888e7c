package com.teldetor.sdk.utils;

public class ContentTypeUtils {
    /**
     * The SDK's content type to the backend's: "episode" is "tvepisode", "series" is "tvseries";
     * other types are the same on both sides.
     */
    public static String transform(String contentType) {
        if ("episode".equals(contentType)) {
            return "tvepisode";
        }
        if ("series".equals(contentType)) {
            return "tvseries";
        }
        return contentType;
    }
}
