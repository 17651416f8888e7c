/*
 * Shows the video splash through VideoSplashScreenModule and checks its course. show needs a
 * current activity, then opens a dialog whose PlayerView has a player. Once the video ends, the
 * dialog is hidden and onSplashVideoEnded with {finish: true} is sent to JS.
 */
package com.zenrafen.videoSplashScreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.exoplayer2.ui.PlayerView;
import com.zenrafen.R;
import com.zenrafen.ReactTestApplication;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReactTestApplication.class)
public class VideoSplashScreenTest {
    private final ReactTestApplication app = (ReactTestApplication) RuntimeEnvironment.getApplication();

    @Test
    public void splashPlaysTheVideoThenHidesAndTellsJs() throws InterruptedException {
        VideoSplashScreenModule module =
                app.start(new VideoSplashScreenPackage()).getNativeModule(VideoSplashScreenModule.class);
        // Before any activity is current, show does nothing
        module.show();
        // No dialog was created at all, not merely none showing.
        assertNull(ShadowDialog.getLatestDialog());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Resuming the host makes this activity current, so the next show can open the dialog.
        app.getReactNativeHost().getReactInstanceManager().onHostResume(activity);
        module.show();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertNotNull(((PlayerView) splash.findViewById(R.id.videoView)).getPlayer());

        // Polls at most 3000 times. Each step advances the main looper clock by 10 ms and sleeps 1
        // ms of real time so the player's own threads can run. It stops at the first event, which
        // allows up to 30 s of looper time.
        for (int i = 0; i < 3000 && app.events.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
        WritableNativeMap finish = new WritableNativeMap();
        finish.putBoolean("finish", true);
        assertArrayEquals(new Object[] {"onSplashVideoEnded", finish}, app.events.get(0));
        // The dialog is already hidden by the time the event is recorded.
        assertFalse(splash.isShowing());
    }
}
