/*
 * Gives the tests a React Native host whose package list each test sets through start, then hooks
 * a listener on the new context that stores every emitted event in order.
 */
package com.zenrafen;

import android.app.Application;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The tests' React Native host: an application with the packages a test starts, whose JS side
 * records every event that native code emits (name, data).
 */
public class ReactTestApplication extends Application implements ReactApplication {
    /**
     * Belongs to the application, so events from every context started in it pile up here; tests
     * index it from 0 and check its size.
     */
    public final List<Object[]> events = new ArrayList<>();
    private List<ReactPackage> packages;
    private final ReactNativeHost host = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // The host reads this when it first builds its instance manager, so start must assign
            // packages before it asks for the manager.
            return packages;
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return host;
    }

    public ReactApplicationContext start(ReactPackage... reactPackages) {
        packages = Arrays.asList(reactPackages);
        // The context is read back right after it is requested, so start depends on it being
        // present by then; the cast to ReactApplicationContext follows from that.
        host.getReactInstanceManager().createReactContextInBackground();
        ReactApplicationContext context =
                (ReactApplicationContext) host.getReactInstanceManager().getCurrentReactContext();
        // Each emit becomes one {name, data} pair, with data left null when the native side sends
        // none.
        context.addDeviceEventListener((name, data) -> events.add(new Object[] {name, data}));
        return context;
    }
}
