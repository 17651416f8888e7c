/*
 * Exercises three ad paths where the provider never delivers an ad: IMA through an ExoPlayer ads
 * media source, Audience Network in-stream, and InMobi native. Each test checks through the
 * recorder that playback is handed back to the content. All three listener interfaces share one
 * recorder, so calls is a single ordered log across player, control and ad-view callbacks.
 * idleUntil moves the main looper's clock forward in 10 ms steps, so timeouts in the ad code fire
 * without real waiting.
 */
package com.zenrafen.player.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.SilenceMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.inmobi.sdk.InMobiSdk;
import com.zenrafen.ReactTestApplication;
import com.zenrafen.player.PlayerControlListener;
import com.zenrafen.player.PlayerStateListener;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Video ads whose provider cannot be reached here: the wait or the failure ends in the content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReactTestApplication.class)
public class VideoAdsTest {
    private final ReactTestApplication app = (ReactTestApplication) RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * app.start() with no packages gives a bare React context, which is wrapped with the activity
     * for the ad classes.
     */
    private final ThemedReactContext context = new ThemedReactContext(app.start(), activity);
    private final AdRecorder recorder = new AdRecorder();
    private final PlayerStateListener playerListener = recorder.listener(PlayerStateListener.class);
    private final PlayerControlListener playerControl = recorder.listener(PlayerControlListener.class);
    private final AdViewControlListener adViewControl = recorder.listener(AdViewControlListener.class);

    /**
     * Moves looper time forward 10 ms per step until done holds or maxMs of looper time has
     * passed. The 1 ms sleep lets other threads post their results. On timeout it returns silently
     * and leaves the failure to the assertions.
     */
    private static void idleUntil(BooleanSupplier done, long maxMs) throws InterruptedException {
        for (long ms = 0; ms < maxMs && !done.getAsBoolean(); ms += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
    }

    @Test
    public void imaAdsThatNeverAnswerEndAtTheTimeOutAndTheContentPlays() throws InterruptedException {
        PlayerView playerView = new PlayerView(activity);
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
        playerView.setPlayer(player);
        ImaAds ads = new ImaAds(activity, playerListener, playerView, playerControl, null);
        ads.setViewSize(1280, 720);
        // The content is 2 s of silence (2,000,000 µs), so once the ads give way the player soon
        // reaches ENDED.
        MediaSource source = ads.checkAndCreateAdsMediaSource(
                new SilenceMediaSource(2_000_000), "https://ads.example/vast?iu=preroll", true, VideoAdsData.AdType.PREROLL);
        assertTrue(source instanceof AdsMediaSource);
        assertTrue(ads.isAdPlaying());
        // Building the source already reports onAdLoaded with a null argument, before any playback
        // starts.
        assertEquals(Arrays.asList("onAdLoaded[null]"), recorder.calls);

        player.setMediaSource(source);
        player.prepare();
        player.play();
        // 8.5 s of looper time with no stop condition, to show that the player is still buffering
        // and not yet playing the content.
        idleUntil(() -> false, 8_500);
        // IMA has not answered: the player waits for the ads
        assertEquals(1, recorder.calls.size());
        assertEquals(Player.STATE_BUFFERING, player.getPlaybackState());

        // Within the next 5 s the failure is reported and the content plays to its end. The
        // expected order is the load error, then ad completion, then content start, then stop
        // loading.
        idleUntil(() -> player.getPlaybackState() == Player.STATE_ENDED, 5_000);
        assertEquals(Arrays.asList("onAdLoaded[null]", "onAdLoadedError", "onAdPlaybackComplete[null]",
                "onPlaybackStart", "onStopLoading"), recorder.calls);
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
        assertFalse(ads.isAdPlaying());
        player.release();
    }

    @Test
    public void audienceNetworkAdThatFailsToLoadHandsBackToTheContent() throws Exception {
        FacebookInStreamAds ads = new FacebookInStreamAds(adViewControl, context, playerControl, playerListener);
        // The timeout is 5 s but the test waits only 2 s, so the hand-back comes from the load
        // error and not from the timeout.
        ads.setAdTimeout(5_000);
        ads.setViewSize(1280, 720);
        ads.startAdPlayback("1234567890_987654321");
        assertTrue(ads.isAdPlaying());
        // Audience Network cannot load its code on this host: its error hands back to the content
        idleUntil(() -> !recorder.calls.isEmpty(), 2_000);
        // Ad-view completion is called with the ad's view, recorded as "view", and content
        // playback follows it.
        assertEquals(Arrays.asList("adViewPlaybackComplete[view]", "startPlayback"), recorder.calls);
        assertFalse(ads.isAdPlaying());
    }

    @Test
    public void inmobiPrerollThatFailsToLoadHandsBackToTheContent() throws Exception {
        // The permissions are granted on the shadow application before the SDK is initialised.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        JSONObject consent = new JSONObject();
        consent.put("gdpr_consent_available", true);
        consent.put("gdpr", "0");
        InMobiSdk.init(activity, "YOUR_INMOBI_ACCOUNT_ID", consent);
        InmobiNativeAds ads = new InmobiNativeAds(adViewControl, context, playerControl, playerListener);
        ads.setViewSize(1280, 720);
        ads.startAdPlayback("1234567890");
        assertTrue(ads.isAdPlaying());
        // Allows up to 15 s of looper time for the SDK's failure callback; the expected hand-back
        // matches the Audience Network case.
        idleUntil(() -> !recorder.calls.isEmpty(), 15_000);
        assertEquals(Arrays.asList("adViewPlaybackComplete[view]", "startPlayback"), recorder.calls);
        assertFalse(ads.isAdPlaying());
    }
}
