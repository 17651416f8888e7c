/*
 * Builds each device-warning activity in turn and checks the title of the latest AlertDialog; it
 * also checks that the virtual-device dialog stays up after Back.
 */
package com.zenrafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceScreensTest {
    @Test
    public void deviceScreensShowTheirBlockingDialogs() {
        // setup() runs create, start and resume, during which the activity shows its dialog.
        Robolectric.buildActivity(DeviceRootedActivity.class).setup();
        assertEquals("Rooted device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Robolectric.buildActivity(DeviceVirtualMachineActivity.class).setup();
        // getLatestAlertDialog returns the most recently shown dialog, so this is the
        // virtual-device one, not the earlier rooted one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Virtual device", shadowOf(dialog).getTitle().toString());
        // Back does not dismiss it
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
