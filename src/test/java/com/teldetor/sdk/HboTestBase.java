/*
 * Base for Robolectric tests that run against the local backend. Before each test it starts the
 * server, initializes the SDK and builds the API delegate. call turns a callback API into a
 * blocking one: it passes a Result as the listener, then idles the main looper through waitFor
 * until a success or an error has arrived, so callbacks posted to the main thread get to run.
 */
package com.teldetor.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.teldetor.sdk.api.HboApiDelegate;
import com.teldetor.sdk.bean.response.LoginResp;
import com.teldetor.sdk.listener.OnRespListener;

import hbo.backend.LocalHboServer;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.Before;

/**
 * Starts the local HBO server, initializes the SDK as the app does and runs calls to completion.
 */
public abstract class HboTestBase {
    protected HboApiDelegate hbo;

    /**
     * Records whichever callback arrived. done is set by both, so call also returns on an error;
     * value then stays null.
     */
    public static class Result<T> implements OnRespListener<T> {
        public T value;
        public Throwable error;
        boolean done;

        @Override
        public void onSuccess(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onError(Throwable throwable) {
            error = throwable;
            done = true;
        }
    }

    @Before
    public void startSdk() throws Exception {
        LocalHboServer.start();
        HboSdk.initialize(RuntimeEnvironment.getApplication(), "test");
        hbo = new HboApiDelegate.Builder().build();
    }

    /** Idles the main looper until the condition holds (at most 10 s). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is checked before each round and the condition only after it, so the looper
        // is idled at least once even when the condition already holds. Each round idles the main
        // looper for 10 ms of its clock, then sleeps 5 ms of real time so background work can
        // finish.
        long end = System.currentTimeMillis() + 10_000;
        do {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!condition.getAsBoolean());
    }

    public static <T> Result<T> call(Consumer<OnRespListener<T>> request) {
        Result<T> result = new Result<>();
        request.accept(result);
        // Errors are not checked here; each caller reads value or error itself.
        waitFor(() -> result.done);
        return result;
    }

    /** Signs a new customer in, as the app does with its operator token. */
    protected LoginResp signIn() {
        // A new random operator token on each call; a failed login returns null.
        String operatorToken = UUID.randomUUID().toString();
        Result<LoginResp> login = call(l -> hbo.authenticateCustomerForOperator("Telkomsel_HBO", operatorToken, "0", l));
        return login.value;
    }
}
