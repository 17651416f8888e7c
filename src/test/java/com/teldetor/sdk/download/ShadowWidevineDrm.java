/*
 * Fakes the MediaDrm calls that offline licensing uses, so that Robolectric can run them without a
 * real CDM. openSession hands out a new id from a counter shared by every instance. getKeyRequest
 * returns request data built from the key type and the init data's length. provideKeyResponse
 * turns the server's response bytes into a key set id. queryKeyStatus reports fixed remaining
 * durations. The listener, close and restore calls do nothing.
 */
package com.teldetor.sdk.download;

import android.media.MediaDrm;
import android.os.Handler;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's Widevine CDM, which the Robolectric host lacks: sessions, key requests
 * naming the stream's PSSH data, offline key set ids made from the licence server's answer, and a
 * licence that lasts a day.
 */
@Implements(MediaDrm.class)
public class ShadowWidevineDrm {
    /**
     * Static, so session ids keep rising across every MediaDrm the tests create and never repeat
     * within one class loader.
     */
    private static final AtomicInteger sessions = new AtomicInteger();

    @Implementation
    protected void __constructor__(UUID uuid) {
    }

    @Implementation
    protected void setListenerWithHandler(int what, Handler handler, Object listener, Function<?, ?> converter) {
    }

    @Implementation
    protected void clearGenericListener(int what) {
    }

    @Implementation
    protected byte[] openSession() {
        // The first call gives the UTF-8 bytes of "session-1", the next "session-2", and so on.
        return ("session-" + sessions.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected void closeSession(byte[] sessionId) {
    }

    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
                                                HashMap<String, String> optionalParameters) {
        // KeyRequest has no public constructor, so reflection builds it and fills its private
        // fields directly.
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        // For example, key type 2 with 120 bytes of PSSH init data gives "key request 2:120"; null
        // init data counts as length 0.
        ReflectionHelpers.setField(request, "mData", ("key request " + keyType + ":" + (init == null ? 0 : init.length)).getBytes(StandardCharsets.UTF_8));
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        // Every request is reported as an initial request, whatever the key type.
        ReflectionHelpers.setField(request, "mRequestType", MediaDrm.KeyRequest.REQUEST_TYPE_INITIAL);
        return request;
    }

    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) {
        // A response reading "abc" yields the key set id "keyset:abc", so tests can tell which
        // answer produced an id.
        return ("keyset:" + new String(response, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected void restoreKeys(byte[] sessionId, byte[] keySetId) {
    }

    @Implementation
    protected HashMap<String, String> queryKeyStatus(byte[] sessionId) {
        HashMap<String, String> status = new HashMap<>();
        // 86400 seconds is one day, reported for both licence and playback time.
        status.put("LicenseDurationRemaining", "86400");
        status.put("PlaybackDurationRemaining", "86400");
        return status;
    }

    @Implementation
    protected String getPropertyString(String name) {
        return "";
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected void release() {
    }
}
