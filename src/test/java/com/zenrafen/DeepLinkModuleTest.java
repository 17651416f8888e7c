/*
 * Tests DeepLinkModule, got from a ReactTestApplication that starts DeepLinkPackage.
 * getFcmDeeplink answers with the "deeplink" extra of the current activity's intent. It stays
 * silent while there is no activity and answers empty once the link is used. openNickDeepLink
 * starts the Nickelodeon package's launcher activity when one is registered. Otherwise it opens
 * the Play Store page and shows a toast.
 */
package com.zenrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReactTestApplication.class)
public class DeepLinkModuleTest {
    /**
     * The package name is used both in the store URL check and as the fake installed component.
     */
    private static final String NICK = "com.nickappintl.android.nickelodeon";
    private final ReactTestApplication app = (ReactTestApplication) RuntimeEnvironment.getApplication();
    /**
     * The module comes from starting DeepLinkPackage on the shared test application, once for each
     * test instance.
     */
    private final DeepLinkModule module =
            app.start(new DeepLinkPackage()).getNativeModule(DeepLinkModule.class);

    @Test
    public void fcmDeeplinkIsAnsweredOnceThenEmpty() {
        List<Object> answers = new ArrayList<>();
        // No activity yet: the callback is never invoked
        module.getFcmDeeplink(args -> answers.add(args[0]));
        assertTrue(answers.isEmpty());

        Intent intent = new Intent(app, Activity.class).putExtra("deeplink", "videoapp://movie/42");
        Activity activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        // onHostResume makes this activity the current one, whose intent the module reads.
        app.getReactNativeHost().getReactInstanceManager().onHostResume(activity);
        module.getFcmDeeplink(args -> answers.add(args[0]));
        module.getFcmDeeplink(args -> answers.add(args[0]));
        // The second call answers "", so the link is handed out once and then treated as used.
        assertEquals(List.of("videoapp://movie/42", ""), answers);
    }

    @Test
    public void nickDeepLinkOpensTheInstalledAppOrTheStorePage() {
        module.openNickDeepLink();
        // No launcher is registered for the package yet, so the store fallback is what starts.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id=" + NICK));
        assertEquals("app not available", ShadowToast.getTextOfLatestToast());

        ComponentName nick = new ComponentName(NICK, NICK + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering the activity with a MAIN/LAUNCHER filter lets the package manager resolve a
        // launch intent for the package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(nick);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(nick, launcher);
        module.openNickDeepLink();
        assertEquals(nick, shadowOf(app).getNextStartedActivity().getComponent());
        // Exactly one activity starts this time; the store page is not opened as well.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
