/*
 * Tests the custom-tab bridge inside a React host started with only this package. One case drives
 * the module and inspects the view intent it launches, including the action button whose pending
 * intent targets the relay activity. The other starts that relay activity with and without a URL
 * and checks that each run finishes it and sends exactly one event to JS. Both cases read their
 * results from state the application records: the next started activity and the events list.
 */
package com.zenrafen.RNCustomTabs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import androidx.browser.customtabs.CustomTabsIntent;
import com.zenrafen.ReactTestApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReactTestApplication.class)
public class RNCustomTabsTest {
    private final ReactTestApplication app = (ReactTestApplication) RuntimeEnvironment.getApplication();

    @Test
    public void customTabOpensTheUrlWithTheCloseAction() throws Exception {
        // start builds a React context from this package alone, so getNativeModule finds the
        // module the package registers.
        RNCustomTabsModule module = app.start(new RNCustomTabsPackage()).getNativeModule(RNCustomTabsModule.class);
        module.buildCustomTab("https://login.example.test/auth?state=7");
        // Runs the work queued on the main looper so the tab launch is recorded before
        // getNextStartedActivity reads it; read too early, it could return null.
        shadowOf(Looper.getMainLooper()).idle();

        Intent tab = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://login.example.test/auth?state=7", tab.getDataString());
        Bundle button = tab.getBundleExtra(CustomTabsIntent.EXTRA_ACTION_BUTTON_BUNDLE);
        assertEquals("Close and return", button.getString(CustomTabsIntent.KEY_DESCRIPTION));
        PendingIntent close = button.getParcelable(CustomTabsIntent.KEY_PENDING_INTENT);
        // The close button's saved intent names the relay activity, so pressing it brings the user
        // back through that activity.
        assertEquals(RNCustomTabsActivity.class.getName(),
                shadowOf(close).getSavedIntent().getComponent().getClassName());
        // targetSdk 34 requires a mutability flag
        assertTrue((shadowOf(close).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
    }

    @Test
    public void activityRelaysTheUrlOrItsAbsenceAndFinishes() {
        app.start(new RNCustomTabsPackage());
        Intent withUrl = new Intent(app, RNCustomTabsActivity.class).setData(Uri.parse("videoapp://auth?code=5"));
        assertTrue(Robolectric.buildActivity(RNCustomTabsActivity.class, withUrl).setup().get().isFinishing());
        // Opened without a URL: JS hears of the error instead
        assertTrue(Robolectric.buildActivity(RNCustomTabsActivity.class).setup().get().isFinishing());

        // Events are kept in arrival order: the run with a URL comes first and the bare run
        // second. A size of 2 proves that neither run emitted anything more.
        assertArrayEquals(new Object[] {"AUTH_URL_RETRIEVED", "videoapp://auth?code=5"}, app.events.get(0));
        assertArrayEquals(new Object[] {"AUTH_URL_RETRIEVAL_ERROR", "URL can't be retrieved from the custom tab"},
                app.events.get(1));
        assertEquals(2, app.events.size());
    }
}
