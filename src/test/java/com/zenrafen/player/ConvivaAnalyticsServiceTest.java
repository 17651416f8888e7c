/*
 * Drives the Conviva service through a content session and then an ad session. It reads each
 * session's metadata from the service's private static analytics fields by reflection. The content
 * half feeds in a playback map shaped like the JS payload and checks how it becomes the asset
 * name, category, genre list, viewer and duration. The ad half builds a proxied IMA Ad and an ads
 * loader, and checks that the ad session reuses the viewer and ciam id from the content data.
 */
package com.zenrafen.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import com.conviva.sdk.ConvivaExperienceAnalytics;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.zenrafen.player.ad.ImaAdsEventListener;
import com.zenrafen.player.ad.ImaAdsLoader;
import com.zenrafen.player.ad.VideoAdsData;
import java.lang.reflect.Proxy;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConvivaAnalyticsServiceTest {

    /**
     * The field is static, so it is read with get(null); session must name a static field of the
     * service.
     */
    private static Map<String, Object> metadataOf(String session) throws Exception {
        java.lang.reflect.Field field = ConvivaAnalyticsService.class.getDeclaredField(session);
        field.setAccessible(true);
        ConvivaExperienceAnalytics analytics = (ConvivaExperienceAnalytics) field.get(null);
        // The metadata may be filled in asynchronously. This polls up to 300 times, idling the
        // main looper and sleeping 10 ms each time, so about 3 s at most. It then returns whatever
        // is present, even an empty map, and the assertions report any miss.
        for (int i = 0; i < 300 && (analytics.getMetadataInfo() == null || analytics.getMetadataInfo().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return analytics.getMetadataInfo();
    }

    @Test
    public void contentAndAdSessionsCarryTheMetadataBuiltFromThePlaybackData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must run first, because the later reports go to the sessions it sets up.
        ConvivaAnalyticsService.INSTANCE.initializeAnalytics(app);

        WritableNativeMap content = new WritableNativeMap();
        content.putString("contentType", "Episode");
        content.putString("id", "ep-1");
        content.putString("seriesTitle", "Harbour");
        content.putString("seriesNo", "2");
        // The episode number is an int and the series number is a string; both end up in "S2:E5".
        content.putInt("episodeNum", 5);
        WritableNativeArray genres = new WritableNativeArray();
        genres.pushString("Drama");
        genres.pushString("Crime");
        content.putArray("genreNames", genres);
        WritableNativeMap playbackObj = new WritableNativeMap();
        playbackObj.putString("title", "The Tide");
        playbackObj.putString("url", "https://127.0.0.1/ep-1.m3u8");
        playbackObj.putBoolean("isLoggedIn", true);
        playbackObj.putString("userID", "user-1");
        playbackObj.putString("ciamId", "ciam-1");
        playbackObj.putString("brandName", "Zen");
        playbackObj.putMap("content", content);
        WritableNativeMap playback = new WritableNativeMap();
        playback.putMap("playbackObj", playbackObj);
        ConvivaAnalyticsService.INSTANCE.setPlaybackData(playback);
        ConvivaAnalyticsService.INSTANCE.reportPlaybackRequested();
        // 125500 ms appears as 125 in Conviva.duration, so the duration is in whole seconds with
        // the remainder dropped.
        ConvivaAnalyticsService.INSTANCE.reportPlaybackStarted(125_500L);

        Map<String, Object> video = metadataOf("mVideoAnalytics");
        // Built from the id, series title, series number, episode number and title: "[ep-1]
        // Harbour - S2:E5 - The Tide".
        assertEquals("[ep-1] Harbour - S2:E5 - The Tide", video.get("Conviva.assetName"));
        assertEquals("https://127.0.0.1/ep-1.m3u8", video.get("Conviva.streamUrl"));
        assertEquals("user-1", video.get("Conviva.viewerId"));
        // The service maps contentType "Episode" to the category "Episodic" and the content type
        // "VOD".
        assertEquals("Episodic", video.get("c3.cm.categoryType"));
        assertEquals("VOD", video.get("c3.cm.contentType"));
        // The genres are joined with "|" in the order they were pushed.
        assertEquals("Drama|Crime", video.get("c3.cm.genreList"));
        assertEquals("Harbour", video.get("c3.cm.seriesName"));
        assertEquals("ciam-1", video.get("contentCiamId"));
        assertEquals(125L, video.get("Conviva.duration"));

        String adTag = "https://ads.example/vmap?iu=midroll";
        // The proxy answers five getters with fixed values. Any other method returns false if it
        // returns a boolean, and null otherwise.
        Ad ad = (Ad) Proxy.newProxyInstance(Ad.class.getClassLoader(), new Class<?>[] {Ad.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getAdId": return "ad-7";
                case "getTitle": return "Promo";
                case "getDuration": return 15.0;
                case "getAdSystem": return "GDFP";
                case "getVastMediaBitrate": return 800;
                default: return method.getReturnType() == boolean.class ? false : null;
            }
        });
        // The loader is built for the same tag with a listener proxy that ignores every call. The
        // tag and the MIDROLL type come back as the stream URL and the position.
        ConvivaAnalyticsService.INSTANCE.initializeAdsAnalytics(
                new ImaAdsLoader.Builder(app).buildForAdTag(Uri.parse(adTag), (ImaAdsEventListener) Proxy.newProxyInstance(
                        ImaAdsEventListener.class.getClassLoader(), new Class<?>[] {ImaAdsEventListener.class}, (p, m, a) -> null)), adTag, VideoAdsData.AdType.MIDROLL);
        ConvivaAnalyticsService.INSTANCE.reportAdLoaded(ad);
        Map<String, Object> adSession = metadataOf("mAdAnalytics");
        // The asset name is built from the ad id and title: "[ad-7] Promo".
        assertEquals("[ad-7] Promo", adSession.get("Conviva.assetName"));
        assertEquals(adTag, adSession.get("Conviva.streamUrl"));
        assertEquals("MIDROLL", adSession.get("c3.ad.position"));
        assertEquals("GDFP", adSession.get("c3.ad.system"));
        assertEquals("user-1", adSession.get("Conviva.viewerId"));
        assertEquals("ciam-1", adSession.get("adCiamId"));
        // Ends the sessions held in the service's static fields.
        ConvivaAnalyticsService.INSTANCE.release();
    }
}
