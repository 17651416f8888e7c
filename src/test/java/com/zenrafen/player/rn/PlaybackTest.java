/*
 * Drives the app's player the way React Native JS does and checks what it reports back. Once per
 * class, serveMedia starts a loopback HTTP server for test resources under /media/, along with
 * LocalHboServer and HboPlayerViewTest's media. Before each test, setUp registers shadow AVC and
 * AAC decoders, builds the React context, records every device event in order and mounts the
 * MaxStreamPlayer view in a Robolectric activity. A test sets the prop through play, calls
 * PlayerReactModule methods, and hands run a condition on the recorded events or the player state
 * before asserting. closePlayer destroys the host after each test.
 */
package com.zenrafen.player.rn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.teldetor.sdk.player.HboPlayerViewTest.run;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.widget.FrameLayout;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.sun.net.httpserver.HttpServer;
import com.teldetor.sdk.player.HboPlayerViewTest;
import com.zenrafen.MainApplication;
import com.zenrafen.common.constants.ErrorConstants;
import com.zenrafen.player.HBOPlayer;
import com.zenrafen.player.hbo.SPUtils;
import hbo.backend.LocalHboServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/**
 * Playback as JS drives it: the "MaxStreamPlayer" view's playbackObj prop, the host's resume and
 * PlayerModule's methods, on a 4 s DASH stream served here (video 180p and 240p, audio in English
 * and Malay, subtitles in English and Malay), decoded by shadow codecs.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static String base;
    /**
     * Every device event in emission order, stored as {name, payload}. JUnit builds a new instance
     * per test, so each test starts with an empty list.
     */
    private final List<Object[]> events = new ArrayList<>();
    private ReactInstanceManager instanceManager;
    private ReactPlayerViewManager manager;
    private PlayerReactModule module;
    private Activity activity;
    private FrameLayout view;

    @BeforeClass
    public static void serveMedia() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when base is built; a
        // backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/", exchange -> {
            // The request path, e.g. /media/m/m.mpd, is looked up as an absolute classpath
            // resource. getPath drops any query, so m/m.mpd?catchup serves the same file as
            // m/m.mpd.
            try (InputStream in = PlaybackTest.class.getResourceAsStream(exchange.getRequestURI().getPath());
                 OutputStream out = exchange.getResponseBody()) {
                if (in == null) {
                    // A length of -1 sends the 404 with no body.
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] bytes = in.readAllBytes();
                // Headers must be sent before the body is written, with the exact byte count as
                // the content length.
                exchange.sendResponseHeaders(200, bytes.length);
                out.write(bytes);
            }
        });
        server.start();
        LocalHboServer.start();
        HboPlayerViewTest.serveMedia();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/";
    }

    @Before
    public void setUp() {
        // Drops decoder lists that ExoPlayer cached earlier in the same JVM, so the shadow codecs
        // added below are the ones it sees.
        MediaCodecUtil.clearDecoderInfoCache();
        // Baseline, Main and High, each at level 5.2, so ExoPlayer's AVC profile checks accept
        // streams in any of these profiles.
        MediaCodecInfo.CodecProfileLevel[] levels = new MediaCodecInfo.CodecProfileLevel[3];
        int[] profiles = {MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline,
                MediaCodecInfo.CodecProfileLevel.AVCProfileMain, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh};
        for (int i = 0; i < 3; i++) {
            levels[i] = new MediaCodecInfo.CodecProfileLevel();
            levels[i].profile = profiles[i];
            levels[i].level = MediaCodecInfo.CodecProfileLevel.AVCLevel52;
        }
        MediaCodecInfo.CodecCapabilities avc = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1920, 1080)).setProfileLevels(levels)
                .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setCapabilities(avc).build());
        // Pass-through decoder with 100,000-byte input and output buffers: each input buffer is
        // copied straight to the output.
        ShadowMediaCodec.addDecoder("avc", new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> out.put(in)));
        MediaCodecInfo.CodecCapabilities aac = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1)).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac").setCapabilities(aac).build());
        // Audio input is consumed by moving its position to the limit, and no samples come out.
        ShadowMediaCodec.addDecoder("aac", new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> in.position(in.limit())));

        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        instanceManager = app.getReactNativeHost().getReactInstanceManager();
        // The context is read straight after this call, so setup relies on it already existing; if
        // it were null, the listener call on the next line would fail.
        instanceManager.createReactContextInBackground();
        ReactApplicationContext context = (ReactApplicationContext) instanceManager.getCurrentReactContext();
        // Records every event the app emits, name first, into the list that the helpers below
        // read.
        context.addDeviceEventListener((name, data) -> events.add(new Object[] {name, data}));
        // Keeps the manager named MaxStreamPlayer. If none matches, manager stays null and
        // createView below throws.
        for (ViewManager viewManager : instanceManager.createAllViewManagers(context)) {
            if (viewManager.getName().equals("MaxStreamPlayer")) manager = (ReactPlayerViewManager) viewManager;
        }
        module = context.getNativeModule(PlayerReactModule.class);
        // setup() takes the activity through create, start and resume before the view is attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = manager.createView(new ThemedReactContext(context, activity));
        activity.setContentView(view);
    }

    @After
    public void closePlayer() {
        // Runs after every test, failing ones too, so a player that was left running does not
        // carry over into the next test.
        manager.onHostDestroy();
    }

    /** JS sets the prop; the player starts as the host resumes. */
    private void play(WritableNativeMap playbackObj, WritableNativeMap adObj) {
        // The prop named playbackObj is itself a map. It holds the stream under the same key and,
        // when one is given, the ad setup under adObj: {playbackObj: {playbackObj: ..., adObj:
        // ...}}.
        WritableNativeMap value = new WritableNativeMap();
        value.putMap("playbackObj", playbackObj);
        if (adObj != null) value.putMap("adObj", adObj);
        WritableNativeMap props = new WritableNativeMap();
        props.putMap("playbackObj", value);
        manager.updateProperties(view, props);
        instanceManager.onHostResume(activity);
    }

    private WritableNativeMap maxstream(String url) {
        WritableNativeMap content = new WritableNativeMap();
        content.putString("id", "c1");
        WritableNativeMap playbackObj = new WritableNativeMap();
        playbackObj.putString("provider", "MAXSTREAM");
        playbackObj.putString("url", base + url);
        playbackObj.putMap("content", content);
        return playbackObj;
    }

    /**
     * Payloads of every event with this name, oldest first; the list is empty if none was sent.
     */
    private List<Object> events(String name) {
        List<Object> found = new ArrayList<>();
        for (Object[] event : events) {
            if (event[0].equals(name)) found.add(event[1]);
        }
        return found;
    }

    /**
     * The newest payload for the name, or null when no such event came.
     */
    private Object last(String name) {
        List<Object> found = events(name);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private Player player() {
        return manager.getPlayerInstance();
    }

    /**
     * Selection i belongs to renderer i, so the first non-null selection whose renderer has this
     * type gives the format. Null means no track of that type is selected, as with subtitles off.
     */
    private Format selected(int trackType) {
        for (int i = 0; i < player().getCurrentTrackSelections().length; i++) {
            ExoTrackSelection selection = (ExoTrackSelection) player().getCurrentTrackSelections().get(i);
            if (selection != null && ((SimpleExoPlayer) player()).getRendererType(i) == trackType) {
                return selection.getSelectedFormat();
            }
        }
        return null;
    }

    /**
     * Starts MAXSTREAM playback and waits for the subtitle list, after which the tests can choose
     * tracks.
     */
    private void playUntilTracks() {
        play(maxstream("m/m.mpd"), null);
        run(() -> !events("onSubtitleFetchComplete").isEmpty());
    }

    @Test
    public void maxstreamPlaysAndReportsToJs() {
        play(maxstream("m/m.mpd"), null);
        run(() -> !events("onPlaybackComplete").isEmpty());
        // onLoading must be the very first event, ahead of every other report.
        assertEquals("onLoading", events.get(0)[0]);
        assertEquals(1, events("onPlayerStart").size());
        // Times are in whole seconds: the 4 s stream reports duration 4, buffer end 4 and a last
        // position of at least 3 once it completes.
        assertEquals(4, ((Map<?, ?>) last("onDurationUpdate")).get("duration"));
        assertTrue((int) ((Map<?, ?>) last("onPlaybackPositionUpdate")).get("currentTime") >= 3);
        assertEquals(4, ((Map<?, ?>) last("onBufferUpdate")).get("end"));
        // Qualities are listed highest first, so index 0 is 240p and index 1 is 180p.
        assertEquals("[240p, 180p]", ((Map<?, ?>) last("onPlayerRecievedVideoQualities")).get("qualities").toString());
        assertEquals("[{name=English (Default), id=en}, {name=Malay, id=ms}]",
                ((Map<?, ?>) last("onAudioTracksFetchComplete")).get("audioTracks").toString());
        assertEquals("[{name=English, id=en}, {name=Malay, id=ms}]",
                ((Map<?, ?>) last("onSubtitleFetchComplete")).get("subtitles").toString());
    }

    @Test
    public void tracksChosenInJsSwitchTheTrack() {
        playUntilTracks();
        // Index 1 of [240p, 180p] picks 180p; index 0 then goes back to 240p.
        module.adjustQualityAtIndex(1);
        run(() -> selected(C.TRACK_TYPE_VIDEO).height == 180);
        module.adjustQualityAtIndex(0);
        run(() -> selected(C.TRACK_TYPE_VIDEO).height == 240);
        module.selectAudioTrackWith("ms");
        run(() -> "ms".equals(selected(C.TRACK_TYPE_AUDIO).language));
        // No subtitle track is selected until one is chosen.
        assertNull(selected(C.TRACK_TYPE_TEXT));
        // A subtitle is chosen by its URL together with its language.
        module.selectSubtitleByUrl(base + "ms.vtt", "ms");
        run(() -> selected(C.TRACK_TYPE_TEXT) != null && "ms".equals(selected(C.TRACK_TYPE_TEXT).language));
        // An empty choice turns the subtitles off
        module.selectSubtitleByUrl("", "");
        run(() -> selected(C.TRACK_TYPE_TEXT) == null);
    }

    @Test
    public void controlsFromJsDriveThePlayer() {
        playUntilTracks();
        module.pausePlayback();
        assertFalse(player().getPlayWhenReady());
        // The pause event is already recorded, as the newest event, by the time pausePlayback
        // returns.
        assertEquals("onPlayerPause", events.get(events.size() - 1)[0]);
        // The callback stores its first argument as an isPlaying event in the same list, so last
        // can read it.
        module.isPlaybackPlayContent(args -> events.add(new Object[] {"isPlaying", args[0]}));
        assertEquals(false, last("isPlaying"));
        // seekTo takes seconds, so 2 lands at 2000 ms. Each seek is confirmed by one more
        // onManualPlaybackPositionChangeComplete event.
        module.seekTo(2);
        run(() -> events("onManualPlaybackPositionChangeComplete").size() == 1);
        assertEquals(2000, player().getCurrentPosition());
        // Rewinding from 2000 ms ends at 0, so the step back stops at the start of the stream.
        module.rewindPressed();
        run(() -> events("onManualPlaybackPositionChangeComplete").size() == 2);
        assertEquals(0, player().getCurrentPosition());
        // Forward steps 10 s, held at the end of the stream
        module.forwardPressed();
        run(() -> events("onManualPlaybackPositionChangeComplete").size() == 3);
        assertEquals(4000, player().getCurrentPosition());
        // scrubberDragged also takes seconds: 1 lands at 1000 ms.
        module.scrubberDragged(1);
        run(() -> events("onManualPlaybackPositionChangeComplete").size() == 4);
        assertEquals(1000, player().getCurrentPosition());
        module.startPlayback();
        assertTrue(player().getPlayWhenReady());
        module.isPlaybackPlayContent(args -> events.add(new Object[] {"isPlaying", args[0]}));
        assertEquals(true, last("isPlaying"));
        // The first toggle sets the volume to 0 and the second restores it to 1.
        module.toggleMute();
        assertEquals(0f, ((SimpleExoPlayer) player()).getVolume(), 0f);
        module.toggleMute();
        assertEquals(1f, ((SimpleExoPlayer) player()).getVolume(), 0f);
        // Playback restarted from 1 s above must still reach the end.
        run(() -> !events("onPlaybackComplete").isEmpty());
    }

    @Test
    public void hooqPlaysItsLoadingClipThenTheContent() {
        WritableNativeMap playbackObj = new WritableNativeMap();
        playbackObj.putString("provider", "HOOQ");
        playbackObj.putString("content", base + "m/m.mpd");
        playbackObj.putString("preroll", base + "m/m.mpd");
        play(playbackObj, null);
        run(() -> player() != null && player().getCurrentTimeline().getWindowCount() == 2);
        assertEquals(1, events("onAdStart").size());
        assertEquals(0, player().getCurrentWindowIndex());
        run(() -> !events("onAdComplete").isEmpty());
        assertEquals(1, player().getCurrentWindowIndex());
        // The duration reported once the clip is done belongs to the 4 s content.
        assertEquals(4, ((Map<?, ?>) last("onDurationUpdate")).get("duration"));
        run(() -> !events("onPlaybackComplete").isEmpty());
    }

    @Test
    public void catchUpUrlSwitchRestartsFromTheNewUrl() {
        playUntilTracks();
        module.seekTo(2);
        run(() -> player().getCurrentPosition() >= 2000);
        module.updateCatchUpPlaybackUrl(base + "m/m.mpd?catchup");
        run(() -> player().getPlaybackState() == Player.STATE_READY);
        assertEquals(base + "m/m.mpd?catchup", player().getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player().getCurrentPosition() < 1000);
    }

    @Test
    public void missingStreamIsRetriedThenReportedAsFinal() {
        play(maxstream("m/missing.mpd"), null);
        run(() -> events("onPlayerError").size() == 6);
        for (int i = 0; i < 5; i++) {
            Map<?, ?> error = (Map<?, ?>) events("onPlayerError").get(i);
            assertEquals(ErrorConstants.PLAYER_ERROR_10001_UNABLE_TO_GET_STREAM, error.get("errorCode"));
            assertEquals(false, error.get("showErrorDialog"));
        }
        assertEquals(true, ((Map<?, ?>) last("onPlayerError")).get("showErrorDialog"));
        assertNull(player());
    }

    @Test
    public void closePlayerStopsAndReleasesThePlayer() {
        playUntilTracks();
        Player player = player();
        module.closePlayer();
        assertEquals(1, events("onPlayerStop").size());
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertNull(manager.getPlayerInstance());
        assertNull(manager.getPlayerControlListener());
    }

    @Test
    public void imaPrerollThatNeverAnswersGivesWayToTheContent() {
        WritableNativeMap adObj = new WritableNativeMap();
        adObj.putString("adEngine", "AMOBEE");
        adObj.putString("prerollId", "https://ads.example/vast?iu=preroll");
        adObj.putInt("adsTimeout", 5000);
        play(maxstream("m/m.mpd"), adObj);
        run(() -> !events("onPlaybackComplete").isEmpty());
        assertTrue(events("onAdStart").size() == 1);
        assertTrue(events("onAdComplete").size() == 1);
        assertFalse(events("onPlayerStart").isEmpty());
    }

    @Test
    public void imaMidrollThatNeverAnswersGivesWayToTheContentWhereItWas() {
        WritableNativeMap adObj = new WritableNativeMap();
        adObj.putString("adEngine", "AMOBEE");
        adObj.putString("midrollId", "https://ads.example/vast?iu=midroll");
        play(maxstream("m/m.mpd"), adObj);
        run(() -> player() != null && player().getCurrentPosition() >= 2000);
        assertTrue(events("onAdStart").isEmpty());
        module.startFullScreenMidroll();
        run(() -> !events("onAdStart").isEmpty());
        run(() -> !events("onAdComplete").isEmpty());
        assertTrue(player().getCurrentPosition() >= 2000);
        run(() -> !events("onPlaybackComplete").isEmpty());
    }

    @Test
    public void hboSignsInThenPlaysTheAsset() {
        WritableNativeMap playbackObj = new WritableNativeMap();
        playbackObj.putString("provider", "HBOGO");
        playbackObj.putString("assetID", "E2");
        playbackObj.putString("authorization", "operator-jwt-1");
        play(playbackObj, null);
        run(() -> !events("onPlayerStart").isEmpty());
        assertTrue(manager.getPlayerControlListener() instanceof HBOPlayer);
        assertEquals("operator-jwt-1", SPUtils.Companion.get("JWT", ""));
        assertFalse(((String) SPUtils.Companion.get("session_token", "")).isEmpty());
        assertEquals("Telkomsel_HBO", SPUtils.Companion.get("HBO_D2C_SG", ""));
        run(() -> player().getCurrentPosition() > 1000);
        assertTrue(events("onPlayerError").isEmpty());
    }
}
