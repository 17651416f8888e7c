/*
 * Pins down AppUtil's pure helpers: file extension extraction, long parsing with a zero fallback,
 * and seconds to milliseconds conversion. It also covers the rooted-device dialog, shown on a
 * Robolectric activity and read back through the shadow of the latest alert dialog.
 */
package com.zenrafen.common.constants.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppUtilTest {

    @Test
    public void extensionIsTheTextAfterTheLastDot() {
        assertEquals("mp4", AppUtil.INSTANCE.getExtension("a.b.mp4"));
        assertEquals("m3u8", AppUtil.INSTANCE.getExtension("https://host/path/master.m3u8"));
        // With no dot the whole text comes back unchanged, and null gives the empty string instead
        // of an exception.
        assertEquals("noext", AppUtil.INSTANCE.getExtension("noext"));
        assertEquals("", AppUtil.INSTANCE.getExtension(null));
    }

    @Test
    public void placementIdsParseOrFallBackToZero() {
        // 1234567890123 is larger than the int range, so this checks that the text is parsed as a
        // long; "12ab" and null both land on 0.
        assertEquals(1234567890123L, AppUtil.INSTANCE.parseLongWithCatch("1234567890123"));
        assertEquals(0L, AppUtil.INSTANCE.parseLongWithCatch("12ab"));
        assertEquals(0L, AppUtil.INSTANCE.parseLongWithCatch(null));
    }

    @Test
    public void secondsAndMillisecondsConvertWithTruncation() {
        // 1999 ms divided by 1000 is truncated to 1 s, not rounded up to 2.
        assertEquals(1L, AppUtil.INSTANCE.millisecToSec(1999L));
        assertEquals(7000L, AppUtil.INSTANCE.secToMillisec(7L));
    }

    @Test
    public void rootedDialogShowsTheWarningAndCannotBeCancelled() {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AppUtil.INSTANCE.showRootedDialog(activity);
        // Flushes the main looper so the dialog's show has run before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(com.zenrafen.R.string.root_device_popup_title),
                shadowOf(dialog).getTitle().toString());
        assertEquals("This app cannot run on a rooted device.", shadowOf(dialog).getMessage().toString());
        // Not cancelable, so neither the back key nor a touch outside the dialog closes it.
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
