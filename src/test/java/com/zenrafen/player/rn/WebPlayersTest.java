/*
 * Checks two web-view players through their view managers. ReactPlayerWebViewManager's view loads
 * the webViewUrl prop; on back, it goes back in the page history, or else asks JS to close. The
 * first manager that CustomWebViewPackage registers builds an RCTCustomWebView with its own client
 * in immersive mode. ReactTestApplication.start installs the package and returns its context, and
 * app.events holds what the app emits.
 */
package com.zenrafen.player.rn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.zenrafen.ReactTestApplication;
import com.zenrafen.player.WebViewPlayer.CustomWebViewPackage;
import com.zenrafen.player.iflix.VideoEnabledWebChromeClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReactTestApplication.class)
public class WebPlayersTest {
    private final ReactTestApplication app = (ReactTestApplication) RuntimeEnvironment.getApplication();
    /**
     * Fields run at construction and JUnit builds one instance per test, so each test gets its own
     * React context.
     */
    private final ReactApplicationContext context = app.start(new CustomWebViewPackage());
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void nativeWebViewLoadsTheUrlAndGoesBackOrAsksToClose() {
        ReactPlayerWebViewManager manager = new ReactPlayerWebViewManager();
        WebView view = manager.createView(new ThemedReactContext(context, activity));
        assertTrue(shadowOf(view).getWebChromeClient() instanceof VideoEnabledWebChromeClient);
        // A prop without a URL loads nothing
        WritableNativeMap props = new WritableNativeMap();
        props.putNull("webViewUrl");
        manager.updateProperties(view, props);
        // putString on the same key replaces the null, so this second update carries the URL.
        props.putString("webViewUrl", "http://127.0.0.1:8080/player");
        manager.updateProperties(view, props);
        assertEquals("http://127.0.0.1:8080/player", shadowOf(view).getLastLoadedUrl());
        // The page then follows a link
        shadowOf(view).pushEntryToHistory("http://127.0.0.1:8080/player");
        shadowOf(view).pushEntryToHistory("http://127.0.0.1:8080/player/episode-2");

        // With two history entries, the first back press goes back once and emits nothing. The
        // second press emits closeIflixWebView with no payload.
        manager.onBackKeyPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(app.events.isEmpty());
        manager.onBackKeyPressed();
        assertArrayEquals(new Object[] {"closeIflixWebView", null}, app.events.get(0));
    }

    @Test
    public void customWebViewIsRegisteredWithItsClientAndImmersiveMode() {
        // Relies on the custom web view being the first manager that the instance manager lists.
        ViewManager manager = app.getReactNativeHost().getReactInstanceManager().createAllViewManagers(context).get(0);
        assertEquals("RCTCustomWebView", manager.getName());
        View view = manager.createView(new ThemedReactContext(context, activity));
        assertEquals("CustomWebViewClient", shadowOf((WebView) view).getWebViewClient().getClass().getSimpleName());
        // Tests only the immersive-sticky bit, since other system UI flags may be set too.
        assertTrue((view.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }
}
