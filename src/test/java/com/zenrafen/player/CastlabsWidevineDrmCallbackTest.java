/*
 * Runs the Widevine licence callback against a local HTTP server on a free port. The server logs
 * each request's URI, dt-custom-data header and body, then replies with whatever answer holds. The
 * success case checks the query string, the Base64 JSON header carrying viewer, session and
 * merchant, the raw challenge sent as the body, and the decoded licence bytes. The failure cases
 * check the exception messages for a reply with no licence, a reply that is not JSON, and
 * constructor arguments that are empty or null.
 */
package com.zenrafen.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.sun.net.httpserver.HttpServer;
import com.zenrafen.common.constants.ErrorConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Licence requests of the MAXstream DRM callback against a licence server on this machine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CastlabsWidevineDrmCallbackTest {

    private HttpServer server;
    /**
     * Each test sets this before sending a request, because the handler reads it at request time
     * and would fail on null.
     */
    private String answer;
    /**
     * One entry per request: {URI, custom-data header, body as UTF-8 text}.
     */
    private final List<String[]> requests = new ArrayList<>();

    @Before
    public void startLicenceServer() throws IOException {
        // Port 0 lets the system choose a free port; callback() reads the chosen port back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(new String[] {exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders().getFirst("dt-custom-data"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopLicenceServer() {
        // A delay of 0 stops the server at once, before the next test starts its own.
        server.stop(0);
    }

    private CastlabsWidevineDrmCallback callback() {
        // Arguments in the order the assertions read them: licence URL, merchant, asset, a null
        // variant, user, session, and the data source factory.
        return new CastlabsWidevineDrmCallback("http://127.0.0.1:" + server.getAddress().getPort()
                + "/license-proxy-widevine/cenc/", "merchant-1", "asset-9", null, "user-7", "session-3",
                new DefaultHttpDataSource.Factory());
    }

    @Test
    public void keyRequestCarriesTheViewerAndReturnsTheDecodedLicence() throws Exception {
        // The server answers {"license": Base64 of the bytes 1, 2, 3}, and the callback must
        // decode that back to exactly those three bytes.
        answer = "{\"license\":\"" + Base64.encodeToString(new byte[] {1, 2, 3}, Base64.NO_WRAP) + "\"}";
        byte[] licence = callback().executeKeyRequest(C.WIDEVINE_UUID,
                new ExoMediaDrm.KeyRequest("challenge".getBytes(StandardCharsets.UTF_8), ""));

        assertArrayEquals(new byte[] {1, 2, 3}, licence);
        Uri uri = Uri.parse(requests.get(0)[0]);
        assertEquals("asset-9", uri.getQueryParameter("assetId"));
        // A null variant leaves the variantId parameter out of the URL entirely.
        assertEquals(null, uri.getQueryParameter("variantId"));
        // The header holds Base64-encoded JSON; decoding it yields the userId, sessionId and
        // merchant fields.
        JSONObject customData = new JSONObject(new String(Base64.decode(requests.get(0)[1], Base64.DEFAULT)));
        assertEquals("user-7", customData.getString("userId"));
        assertEquals("session-3", customData.getString("sessionId"));
        assertEquals("merchant-1", customData.getString("merchant"));
        assertEquals("challenge", requests.get(0)[2]);
    }

    @Test
    public void aMissingLicenceFailsWithTheDrmTagAndMapsToTheLicenceError() {
        // Valid JSON with no license key, so the failure comes from the missing licence and not
        // from parsing.
        answer = "{}";
        try {
            callback().executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(new byte[] {9}, ""));
            fail();
        } catch (Exception e) {
            assertEquals(ErrorConstants.DRM_EXCEPTION_LICENSE_NOT_FOUND, e.getMessage());
            // Wraps the failure the way the player would receive it, as a DRM session exception
            // inside a renderer error; the player utility must turn that into 11004.
            ExoPlaybackException playbackError =
                    ExoPlaybackException.createForRenderer(new DrmSession.DrmSessionException(e));
            assertEquals(11004, PlayerUtils.INSTANCE.getPlayerDrmError(playbackError, RuntimeEnvironment.getApplication()));
        }

        answer = "not json";
        try {
            callback().executeKeyRequest(C.WIDEVINE_UUID, new ExoMediaDrm.KeyRequest(new byte[] {9}, ""));
            fail();
        } catch (Exception e) {
            // Only the prefix is fixed, so text that follows the constant does not affect the
            // check.
            assertTrue(e.getMessage().startsWith(ErrorConstants.DRM_EXCEPTION_PARSING_JSON));
        }
    }

    @Test
    public void settingsWithoutALicenceUrlOrViewerAreRefused() {
        try {
            // An empty licence URL is refused while the callback is being built, before any
            // request is sent.
            new CastlabsWidevineDrmCallback("", "m", "a", null, "u", "s", new DefaultHttpDataSource.Factory());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(ErrorConstants.DRM_INIT_EXCEPTION_INVALID_URL, e.getMessage());
        }
        try {
            // A null user is refused with a message of its own; each check has its own try block,
            // so both of them always run.
            new CastlabsWidevineDrmCallback("http://127.0.0.1/", "m", "a", null, null, "s", new DefaultHttpDataSource.Factory());
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(ErrorConstants.DRM_INIT_EXCEPTION_INVALID_USERID, e.getMessage());
        }
    }
}
