package com.teldetor.sdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.sun.net.httpserver.HttpServer;
import com.teldetor.sdk.HboTestBase;
import com.teldetor.sdk.R;
import com.teldetor.sdk.bean.PlayBackBean;
import com.teldetor.sdk.bean.response.ContinueWatchItem;
import com.teldetor.sdk.bean.response.LoginResp;

import hbo.backend.LocalHboServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import retrofit2.HttpException;

/**
 * Plays episode "E2" of the local HBO server, whose media the test serves in place of the server's
 * (test resources media/): a 20 s DASH stream with audio in Malay and English (the default) and
 * subtitles in English and Malay, decoded by a shadow codec. E2 is not downloaded by other tests, so
 * the download cache does not answer for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HboPlayerViewTest extends HboTestBase {
    private HboPlayerView view;
    private final List<PlayBackBean> started = new ArrayList<>();
    private Throwable apiError;
    private LoginResp login;

    @Before
    public void setUp() throws Exception {
        MediaCodecUtil.clearDecoderInfoCache();
        MediaCodecInfo.CodecCapabilities aac = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(android.media.MediaFormat.createAudioFormat("audio/mp4a-latm", 8000, 1)).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac").setCapabilities(aac).build());
        ShadowMediaCodec.addDecoder("aac", new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> in.position(in.limit())));
        serveMedia();
        login = signIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new HboPlayerView(activity);
        view.setHboPlayViewCallback(new HboPlayerView.HboPlayViewCallback() {
            @Override
            public void onAPIError(Throwable error) {
                apiError = error;
            }

            @Override
            public void onStartPlay(PlayBackBean playBackBean) {
                started.add(playBackBean);
            }

            @Override
            public void onBackBtnClick() {
            }
        });
        activity.setContentView(view);
    }

    /** The local server's HTTP server also answers /media/ from the test resources. */
    private static void serveMedia() throws Exception {
        Field field = LocalHboServer.class.getDeclaredField("server");
        field.setAccessible(true);
        HttpServer server = (HttpServer) field.get(LocalHboServer.get());
        try {
            server.createContext("/media/", exchange -> {
                try (InputStream in = HboPlayerViewTest.class.getResourceAsStream(exchange.getRequestURI().getPath());
                     OutputStream out = exchange.getResponseBody()) {
                    byte[] bytes = in.readAllBytes();
                    exchange.sendResponseHeaders(200, bytes.length);
                    out.write(bytes);
                }
            });
        } catch (IllegalArgumentException alreadyServed) {
        }
    }

    /** Runs the main looper on Robolectric's clock until the condition holds (at most 30 s real time). */
    private static void run(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void playUntilReady() {
        view.playContent("E2");
        run(() -> view.getPlayer() != null && view.getPlayer().getPlaybackState() == Player.STATE_READY);
    }
    private static String language(Player player, int rendererIndex) {
        TrackSelection selection = player.getCurrentTrackSelections().get(rendererIndex);
        return selection == null ? null : selection.getFormat(0).language;
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    @Test
    public void playContentPlaysTheServersUrl() {
        playUntilReady();
        assertEquals(1, started.size());
        assertEquals("E2", started.get(0).getContentId());
        assertEquals(LocalHboServer.get().baseUrl() + "media/E2.mpd", started.get(0).getUrl());
        assertEquals("en", language(view.getPlayer(), BaseHboPlayerView.AUDIO_RENDERER_INDEX));
        run(() -> view.getPlayer().getCurrentPosition() > 1000);
        assertTrue(view.isPlaying());
    }

    @Test
    public void languageListsShowTheMapsAndAChoiceSwitchesTheTrack() {
        playUntilReady();
        LanguageTrackView tracks = null;
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof LanguageTrackView) {
                tracks = (LanguageTrackView) view.getChildAt(i);
            }
        }
        assertNotNull(tracks);
        RecyclerView audio = (RecyclerView) tracks.getChildAt(0);
        RecyclerView subtitles = (RecyclerView) tracks.getChildAt(1);
        run(() -> audio.getAdapter().getItemCount() == 2);
        view.findViewById(R.id.iv_subtitle).performClick();
        assertEquals(View.VISIBLE, tracks.getVisibility());
        run(() -> audio.getChildCount() == 2 && subtitles.getChildCount() == 2);
        assertEquals(List.of("Bahasa Melayu", "English"), rows(audio));
        assertEquals(List.of("English", "Bahasa Melayu"), rows(subtitles));

        audio.getChildAt(0).performClick();
        assertEquals(View.GONE, tracks.getVisibility());
        run(() -> "ms".equals(language(view.getPlayer(), BaseHboPlayerView.AUDIO_RENDERER_INDEX)));
        subtitles.getChildAt(1).performClick();
        run(() -> "ms".equals(language(view.getPlayer(), BaseHboPlayerView.SUBTITLE_RENDERER_INDEX)));
    }

    @Test
    public void forwardRewindAndSeekMoveThePosition() {
        playUntilReady();
        view.seekToPosition(5000);
        assertEquals(5000, view.getPlayer().getCurrentPosition());
        view.findViewById(R.id.iv_forward).performClick();
        assertEquals(15000, view.getPlayer().getCurrentPosition());
        view.forward(10);
        assertEquals(view.getPlayer().getDuration(), view.getPlayer().getCurrentPosition());
        view.seekToPosition(8000);
        view.findViewById(R.id.iv_rewind).performClick();
        assertEquals(0, view.getPlayer().getCurrentPosition());
    }

    @Test
    public void anApiErrorReachesOnApiError() {
        view.playContent("unknown");
        run(() -> apiError != null);
        assertEquals(404, ((HttpException) apiError).code());
        assertTrue(started.isEmpty());
        assertEquals(null, view.getPlayer());
    }

    @Test
    public void playbackReportsReachMuxElkAndContinueWatch() {
        int elkReports = LocalHboServer.get().getElkReports();
        playUntilReady();
        run(() -> view.getPlayer().getCurrentPosition() > 1000);
        view.seekToPosition(6000);
        view.setPlay(false);
        run(() -> LocalHboServer.get().getElkReports() >= elkReports + 4);
        view.release();
        run(() -> LocalHboServer.get().getElkReports() >= elkReports + 5);

        List<String> mux = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MuxStats")) {
            mux.add(item.msg.split(" ")[0]);
        }
        assertTrue(mux.toString(), mux.containsAll(List.of("viewstart", "playing", "seeked", "viewend")));
        assertTrue(ShadowLog.getLogsForTag("MuxStats").get(0).msg.contains("video=E2"));

        Result<List<ContinueWatchItem>> items = call(l -> hbo.getContinueWatches(login.getSessionToken(),
                login.getChannelPartnerID(), "0", "E2", "en", l));
        assertEquals("00:00:06", items.value.get(0).getResumeTime());
        assertEquals("complete", items.value.get(0).getWatchStatus());
    }
}
