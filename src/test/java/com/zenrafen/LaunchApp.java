/*
 * Runs the app's start-up under Robolectric as a diagnostic that asserts nothing. It starts the
 * local HBO server once, then takes the Application that Robolectric created. It resolves the
 * package's launch intent and builds that activity through resume. After idling the main looper,
 * it prints the application class, the launcher activity, the React native modules and view
 * managers, and the view tree.
 */
package com.zenrafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import hbo.backend.LocalHboServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android would (`mvn -q test -Dtest=LaunchApp`): the local HBO
 * server, MainApplication, then the launcher activity, and prints what started.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    /**
     * Runs once before the test, so the backend is up before the application starts talking to it.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        LocalHboServer.start();
    }

    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());

        // The launch intent is resolved from the manifest's launcher filter, so whatever activity
        // is declared there is the one built.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                classOf(launch.getComponent().getClassName()), launch).setup().get();
        // Runs the main-thread work queued during start-up before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Launcher activity: " + activity.getClass().getName());

        ReactInstanceManager manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        // The React context is read as it stands after the idle, and its module list is printed.
        ReactApplicationContext context = (ReactApplicationContext) manager.getCurrentReactContext();
        StringBuilder modules = new StringBuilder();
        for (NativeModule module : context.getNativeModules()) {
            modules.append(' ').append(module.getName());
        }
        System.out.println("Native modules:" + modules);
        StringBuilder viewManagers = new StringBuilder();
        // createAllViewManagers builds the managers from the registered packages, and only their
        // names are printed.
        for (ViewManager viewManager : manager.createAllViewManagers(context)) {
            viewManagers.append(' ').append(viewManager.getName());
        }
        System.out.println("View managers:" + viewManagers);
        System.out.println("Screen:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(String name) {
        try {
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Prints depth-first, adding two spaces per level. A view shows its simple class name, " #"
     * plus its id only when one is set, and its laid-out width x height.
     */
    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getId() != View.NO_ID ? " #" + view.getId() : "")
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
