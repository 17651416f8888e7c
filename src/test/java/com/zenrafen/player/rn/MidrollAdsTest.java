/*
 * Tests the midroll banner view manager by creating its view in a resumed React context and
 * setting only the midrollObj prop, as a JS render would. The PubMatic cases check two things. A
 * request with an ad unit lays out a 50 dp banner whose open and close reach JS as events. A
 * request without an ad unit adds nothing. The InMobi case waits for the banner tag to log, then
 * checks that a failed load adds no view and sends no event.
 */
package com.zenrafen.player.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.inmobi.sdk.InMobiSdk;
import com.pubmatic.sdk.openbid.banner.POBBannerView;
import com.zenrafen.ReactTestApplication;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The "ReactMidrollView" banner: the JS side's midrollObj picks the provider and its ids. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReactTestApplication.class)
public class MidrollAdsTest {
    private final ReactTestApplication app = (ReactTestApplication) RuntimeEnvironment.getApplication();
    private final ReactApplicationContext context = app.start();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ReactMidrollViewManager manager = new ReactMidrollViewManager();
    private RelativeLayout view;

    private void setMidroll(WritableNativeMap midroll) {
        // Resumes the React host with this activity before the view is made, so the context has a
        // current activity when the props arrive.
        app.getReactNativeHost().getReactInstanceManager().onHostResume(activity);
        view = manager.createView(new ThemedReactContext(context, activity));
        WritableNativeMap props = new WritableNativeMap();
        props.putMap("midrollObj", midroll);
        // updateProperties sends the midrollObj prop to the manager's setter, as a render from JS
        // would.
        manager.updateProperties(view, props);
    }

    private static WritableNativeMap pubmatic(String adEngine, String adUnitId) {
        WritableNativeMap midroll = new WritableNativeMap();
        midroll.putString("adEngine", adEngine);
        midroll.putString("pubId", "156276");
        // profileId is an int and pubId a string; adUnitId is left out when null, to test the
        // missing-unit path.
        midroll.putInt("profileId", 1165);
        if (adUnitId != null) {
            midroll.putString("adUnitId", adUnitId);
        }
        return midroll;
    }

    /**
     * Idles for the full time with no early exit, 10 ms of looper time per step.
     */
    private static void idleFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
    }

    @Test
    public void pubmaticBannerIsShownAndItsOpenAndCloseReachJs() throws InterruptedException {
        setMidroll(pubmatic("pubmatic", "zen_midroll_320x50"));
        idleFor(100);

        // Expected tree: the view's first child is the ad container, its first child is the
        // banner, and the banner's first child is the creative text.
        ViewGroup adContainer = (ViewGroup) view.getChildAt(0);
        POBBannerView banner = (POBBannerView) adContainer.getChildAt(0);
        TextView creative = (TextView) banner.getChildAt(0);
        assertEquals("Ad zen_midroll_320x50", creative.getText().toString());
        // 50 dp in pixels is 50 times the density, within one pixel; at density 1 that is 50 px.
        assertEquals(50 * activity.getResources().getDisplayMetrics().density, banner.getLayoutParams().height, 1);
        // Loading the banner alone sends no event to JS.
        assertTrue(app.events.isEmpty());

        // A click opens a dialog and emits onBannerAdsOpen with null data; dismissing the dialog
        // emits onBannerAdsClose.
        creative.performClick();
        Dialog opened = ShadowDialog.getLatestDialog();
        assertTrue(opened.isShowing());
        assertArrayEquals(new Object[] {"onBannerAdsOpen", null}, app.events.get(0));
        opened.dismiss();
        idleFor(100);
        assertArrayEquals(new Object[] {"onBannerAdsClose", null}, app.events.get(1));
        // After the close, the decor view carries the flag that hides the navigation bar.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
    }

    @Test
    public void pubmaticRequestWithoutAnAdUnitShowsNothing() throws InterruptedException {
        setMidroll(pubmatic("PUBMATIC", null));
        idleFor(100);
        // With no ad unit, no child is added and nothing reaches JS.
        assertEquals(0, view.getChildCount());
        assertTrue(app.events.isEmpty());
    }

    @Test
    public void inmobiBannerIsRequestedAndItsFailureIsOnlyLogged() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // As MainActivity starts the SDK
        JSONObject consent = new JSONObject();
        consent.put("gdpr_consent_available", true);
        consent.put("gdpr", "0");
        InMobiSdk.init(activity, "YOUR_INMOBI_ACCOUNT_ID", consent);
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
        WritableNativeMap midroll = new WritableNativeMap();
        midroll.putString("adEngine", "InMobi");
        midroll.putString("midrollId", "1234567890");
        midroll.putInt("gapMidrollInSec", 30);
        setMidroll(midroll);
        // Polls up to 1500 rounds of 10 ms, about 15 s of looper time, until the InmobiBannerAd
        // tag logs anything.
        for (int i = 0; i < 1500 && ShadowLog.getLogsForTag("InmobiBannerAd").isEmpty(); i++) {
            idleFor(10);
        }
        // The SDK's debug log, turned on by setLogLevel, shows the request was made with midrollId
        // as the placement id.
        assertTrue(ShadowLog.getLogsForTag("[InMobi]").stream()
                .anyMatch(log -> log.msg.equals("Fetching a Banner ad for placement id: 1234567890")));
        // The failure is only logged: it adds no child view and sends no event.
        assertTrue(ShadowLog.getLogsForTag("InmobiBannerAd").get(0).msg.startsWith("Banner ad failed to load with error: "));
        assertEquals(0, view.getChildCount());
        assertTrue(app.events.isEmpty());
    }
}
