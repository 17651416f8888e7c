/*
 * Launches MainActivity the way Android does and checks what start-up wires together. launch()
 * builds the activity from the manifest's launch intent, then records the name of every device
 * event the React context emits into events. The tests cover HboSdk setup and the registered
 * modules and view managers. They also cover the root check that starts DeviceRootedActivity from
 * a worker thread, and Chromecast setup. Finally they cover how pause, screen-off, configuration
 * change and picture-in-picture reach the player as events.
 */
package com.zenrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.reactnative.googlecast.api.RNGCCastContext;
import com.teldetor.sdk.HboSdk;
import com.zenrafen.player.rn.PlayerReactModule;
import com.zenrafen.player.rn.ReactPlayerViewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The app as Android starts it: MainApplication, then the launcher activity MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Application Robolectric builds from the manifest, shared by every launch in one test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Event names in emission order; tests clear it so they see only the events caused by the next
     * step.
     */
    private final List<String> events = new ArrayList<>();

    private ActivityController<MainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Confirms the manifest's launcher really is MainActivity before building it.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // The listener is added after setup, so events emitted during start-up itself are not
        // recorded.
        reactContext().addDeviceEventListener((name, data) -> events.add(name));
        return controller;
    }

    private ReactInstanceManager instanceManager() {
        return ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
    }

    private ReactApplicationContext reactContext() {
        return (ReactApplicationContext) instanceManager().getCurrentReactContext();
    }

    /** Waits for the root check's worker thread to hand a started activity to the main thread. */
    private Intent nextStartedActivity(long waitMs) throws InterruptedException {
        // The loop always sleeps and idles at least once, and returns null if nothing has started
        // when waitMs runs out.
        long end = System.currentTimeMillis() + waitMs;
        Intent started;
        do {
            Thread.sleep(20);
            // Runs the tasks the worker thread has posted to the main looper, including the
            // activity start.
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        } while (started == null && System.currentTimeMillis() < end);
        return started;
    }

    @Test
    public void startCreatesEveryRegisteredModuleAndViewManager() {
        launch();
        assertSame(app, HboSdk.getContext());
        assertNotNull(HboSdk.getDaoSession());

        TreeSet<String> modules = new TreeSet<>();
        for (NativeModule module : reactContext().getNativeModules()) {
            modules.add(module.getName());
        }
        // TreeSet sorts the names, so the check does not depend on registration order.
        assertEquals("[DeepLink, PlayerModule, RNCustomTabsModule, SMSRetriever, VideoSplashScreen]", modules.toString());
        TreeSet<String> viewManagers = new TreeSet<>();
        for (ViewManager viewManager : instanceManager().createAllViewManagers(reactContext())) {
            viewManagers.add(viewManager.getName());
        }
        assertEquals("[MaxStreamPlayer, NativeWebView, RCTCustomWebView, ReactMidrollView]", viewManagers.toString());
    }

    @Test
    public void aRootedDeviceOpensTheRootedScreenAndACleanOneDoesNot() throws Exception {
        launch();
        // Default build tags do not look rooted, so nothing starts within 1.5 s.
        assertNull(nextStartedActivity(1500));

        // "test-keys" build tags make the next launch's root check report a rooted device.
        ShadowBuild.setTags("test-keys");
        launch();
        Intent started = nextStartedActivity(5000);
        assertEquals(DeviceRootedActivity.class.getName(), started.getComponent().getClassName());
        // Exactly these two flags, and no others, start the rooted screen in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started.getFlags());
    }

    @Test
    public void chromecastIsSetUpFromJsAndWrapsTheContentView() {
        MainActivity activity = launch().get();
        PlayerReactModule module = reactContext().getNativeModule(PlayerReactModule.class);
        module.initialiseChromecast();
        module.setQueueItemsCount(3);
        // The count is kept in a static field of RNGCCastContext, which is where the test reads
        // it.
        assertEquals(3, RNGCCastContext.queueItemCount);

        activity.setContentView(R.layout.react_player_layout);
        assertNotNull(activity.findViewById(R.id.container));
    }

    @Test
    public void pictureInPictureScreenOffAndHostLifecycleReachThePlayer() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        ReactPlayerViewManager manager = null;
        for (ViewManager viewManager : instanceManager().createAllViewManagers(reactContext())) {
            if (viewManager instanceof ReactPlayerViewManager) manager = (ReactPlayerViewManager) viewManager;
        }
        // A view must exist before properties are applied to the manager.
        manager.createView(new ThemedReactContext(reactContext(), activity));
        WritableNativeMap playback = new WritableNativeMap();
        playback.putString("provider", "MAXSTREAM");
        playback.putString("url", "http://127.0.0.1:9/content.mpd");
        WritableNativeMap prop = new WritableNativeMap();
        prop.putMap("playbackObj", playback);
        WritableNativeMap props = new WritableNativeMap();
        // The playback map is nested twice: props to playbackObj, to playbackObj again, and then
        // to provider and url.
        props.putMap("playbackObj", prop);
        manager.updateProperties(null, props);

        // The host pausing pauses the player; the screen going off does the same.
        controller.pause();
        assertTrue(events.contains("onPlayerPause"));
        events.clear();
        controller.resume();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Only pause events are counted, so exactly one pause must follow the screen-off
        // broadcast, whatever else is emitted.
        assertEquals(List.of("onPlayerPause"), events.stream().filter("onPlayerPause"::equals).toList());

        // A configuration change is broadcast with the new configuration.
        List<Configuration> configurations = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The new configuration arrives in the "newConfig" extra.
                configurations.add(intent.getParcelableExtra("newConfig"));
            }
        }, new IntentFilter("onConfigurationChanged"), Context.RECEIVER_EXPORTED);
        // A copy of the current configuration with only the orientation changed, so the broadcast
        // can be matched on orientation.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, configurations.get(0).orientation);

        // Leaving while content plays enters picture-in-picture; the player hears of the mode.
        manager.onPlaybackStart();
        controller.userLeaving();
        assertTrue(activity.isInPictureInPictureMode());
        // Called directly so the activity's mode-change handling runs and emits its event.
        activity.onPictureInPictureModeChanged(true, activity.getResources().getConfiguration());
        assertTrue(events.contains("onPipModeChanged"));

        // The screen going off in picture-in-picture stops playback and sends the task back.
        events.clear();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The clock is advanced 100 ms rather than only idled, so work posted with a short delay
        // also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(events.contains("onPlayerStop"));

        // A destroyed activity leaves no screen-off receiver behind.
        controller.pause().stop().destroy();
        // After destroy, no receiver may still match ACTION_SCREEN_OFF.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
    }
}
