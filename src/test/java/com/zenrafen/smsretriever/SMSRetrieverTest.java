/*
 * Follows an OTP from the SMS retriever into JS. getOtp on SMSRetrieverModule resolves its promise
 * with true, then retriever broadcasts sent to the app reach SMSBroadcastReceiver. Only the
 * successful broadcast with a message ends up in app.events, carrying the code.
 */
package com.zenrafen.smsretriever;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.zenrafen.ReactTestApplication;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ReactTestApplication.class)
public class SMSRetrieverTest {
    private final ReactTestApplication app = (ReactTestApplication) RuntimeEnvironment.getApplication();

    @Test
    public void otpFromTheRetrieverBroadcastReachesJs() {
        SMSRetrieverModule module = app.start(new SMSRetrieverPackage()).getNativeModule(SMSRetrieverModule.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        app.getReactNativeHost().getReactInstanceManager().onHostResume(activity);

        List<Object> settled = new ArrayList<>();
        // Resolved values and rejections land in one list, so the test can check that exactly one
        // outcome, true, arrived.
        module.getOtp(new Promise() {
            @Override
            public void resolve(Object value) {
                settled.add(value);
            }

            @Override
            public void reject(Throwable throwable) {
                settled.add(throwable);
            }
        });
        // Runs the main-thread tasks queued by getOtp before the promise's outcome is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), settled);

        // Play services, which holds the permission, sends the retriever's broadcasts
        shadowOf(app).grantPermissions(SmsRetriever.SEND_PERMISSION);
        // A time-out carries no message and is not relayed
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT)));
        // The code is taken from the message text: "<#> Your code is 482913" followed by a
        // trailing line yields otp 482913.
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code is 482913\nFA+9qCX9VSu")
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS)));
        // Delivers the queued broadcasts to the receiver before the events are checked.
        shadowOf(Looper.getMainLooper()).idle();

        WritableNativeMap otp = new WritableNativeMap();
        otp.putString("otp", "482913");
        // Exactly one event in all, named SMSBroadcastReceiver.EVENT, with the payload {otp:
        // 482913}.
        assertEquals(1, app.events.size());
        assertArrayEquals(new Object[] {SMSBroadcastReceiver.EVENT, otp}, app.events.get(0));
    }
}
