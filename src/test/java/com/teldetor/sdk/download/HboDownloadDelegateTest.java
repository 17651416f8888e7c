package com.teldetor.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;

import com.teldetor.sdk.HboTestBase;
import com.teldetor.sdk.api.HboDownloadDelegate;
import com.teldetor.sdk.bean.response.LoginResp;
import com.teldetor.sdk.bean.response.ProfileResp;
import com.teldetor.sdk.common.StorageUtils;
import com.teldetor.sdk.greendao.DownloadTaskBean;
import com.teldetor.sdk.listener.OnStartDownloadApiListener;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowWidevineDrm.class)
public class HboDownloadDelegateTest extends HboTestBase {
    private static ServiceController<MyDownloadService> service;
    private HboDownloadDelegate downloads;
    private LoginResp login;

    static class Started implements OnStartDownloadApiListener {
        DownloadTaskBean task;
        Throwable error;

        @Override
        public void onSuccess(DownloadTaskBean downloadTaskBean) {
            task = downloadTaskBean;
        }

        @Override
        public void onError(Throwable throwable) {
            error = throwable;
        }
    }

    @Before
    public void signInOnWifi() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        login = signIn();
        Result<ProfileResp> profile = call(l -> hbo.getProfile(login.getSessionToken(), "0", login.getChannelPartnerID(), l));
        assertNotNull(profile.value);
        downloads = new HboDownloadDelegate.Builder().build();
    }

    /** Hands the intents sent to the download service to it, as Android would. */
    private static void waitForDownloads(BooleanSupplier condition) {
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(MyDownloadService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, 1);
            }
            return condition.getAsBoolean();
        });
    }

    private Started start(String contentId) {
        Started started = new Started();
        downloads.startDownload(contentId, started);
        waitFor(() -> started.task != null || started.error != null);
        return started;
    }

    @Test
    public void downloadsAnAsset() {
        Started started = start("M1");
        assertEquals("First Light", started.task.getEpisodeTitle("ENG"));
        waitForDownloads(() -> downloads.findCompleteDownloadTaskByContentId("M1") != null);
        DownloadTaskBean done = downloads.findCompleteDownloadTaskByContentId("M1");
        assertEquals(100f, done.getDownloadPercentage(), 0.01);
        assertTrue(done.getHadDownLicense() && done.getHadDownThumbnailImage() && done.getComplete50percent());
        assertTrue(new File(StorageUtils.getPemFilePath(Uri.parse(done.getUrl()))).length() > 0);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    }
}
