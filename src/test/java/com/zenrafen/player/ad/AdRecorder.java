/*
 * Builds dynamic proxies for listener interfaces that append each call, with its arguments, to one
 * shared list in call order, so a test can compare the whole sequence as strings.
 */
package com.zenrafen.player.ad;

import android.view.View;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Records the calls that the ad code makes on the player's and the host's listener interfaces. */
class AdRecorder {
    final List<String> calls = new ArrayList<>();

    <T> T listener(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Object methods are answered here and not recorded: equals compares identity,
            // hashCode returns 0, and toString returns a fixed text.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "recorder";
            }
            // Views are written as "view" so entries stay stable text; a call with no arguments
            // has null args and is recorded as its bare name.
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(Arrays.stream(args)
                    .map(arg -> arg instanceof View ? "view" : arg).toArray())));
            // Methods returning boolean get false and all others get null.
            return method.getReturnType() == boolean.class ? false : null;
        }));
    }
}
