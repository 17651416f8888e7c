/*
 * End-to-end download tests under Robolectric, with Widevine DRM shadowed. Each test signs in on a
 * simulated, validated Wi-Fi network and starts downloads through HboDownloadDelegate. Robolectric
 * only records started services, so waitForDownloads hands the intents to MyDownloadService by
 * hand. After each test, the static download service, manager and cache are torn down so the next
 * test builds them again. The tests cover a full download with its licence and notification,
 * pausing, resuming, cancelling and removing, keeping the list in step with the server, expiry and
 * renewal, and resuming work when the app starts.
 */
package com.teldetor.sdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.HboTestBase;
import com.teldetor.sdk.R;
import com.teldetor.sdk.api.HboDownloadDelegate;
import com.teldetor.sdk.bean.response.ContinueWatchItem;
import com.teldetor.sdk.bean.response.DownloadTaskResponse;
import com.teldetor.sdk.bean.response.LoginResp;
import com.teldetor.sdk.bean.response.ProfileResp;
import com.teldetor.sdk.common.StorageUtils;
import com.teldetor.sdk.greendao.DownloadTaskBean;
import com.teldetor.sdk.listener.OnStartDownloadApiListener;

import hbo.backend.LocalHboServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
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
import org.robolectric.util.ReflectionHelpers;

import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowWidevineDrm.class)
public class HboDownloadDelegateTest extends HboTestBase {
    /**
     * One service instance is shared by every waitForDownloads round; it is built from the first
     * intent. delivered records the action of each intent handed over.
     */
    private static ServiceController<MyDownloadService> service;
    private static final List<String> delivered = new ArrayList<>();
    private HboDownloadDelegate downloads;
    private LoginResp login;

    /**
     * Records the task or the error from startDownload; the test waits on whichever arrives.
     */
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
        delivered.clear();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is a connected Wi-Fi network whose capabilities include
        // NET_CAPABILITY_VALIDATED.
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

    /** Each test runs on a new app: the process-wide download service, manager and cache go. */
    @After
    public void stopDownloads() {
        if (service != null) {
            service.destroy();
            service = null;
        }
        // Clears DownloadService's static map of manager helpers, releases the manager and the
        // cache, then nulls the static fields. A SimpleCache left unreleased keeps its directory
        // locked against the next instance.
        ReflectionHelpers.<Map<?, ?>>getStaticField(DownloadService.class, "downloadManagerHelpers").clear();
        HboSdk.getDownloadApplicationInitiator().getDownloadManager().release();
        ((SimpleCache) ReflectionHelpers.getStaticField(DownloadApplicationInitiator.class, "downloadCache")).release();
        for (String name : new String[]{"downloadCache", "databaseProvider", "downloadDirectory"}) {
            ReflectionHelpers.setStaticField(DownloadApplicationInitiator.class, name, null);
        }
    }

    /** Hands the intents sent to the download service to it, as Android would. */
    private static void waitForDownloads(BooleanSupplier condition) {
        waitFor(() -> {
            Intent intent;
            // Drains every pending start intent each round: the first creates the service, and
            // each one after it goes to the same service through startCommand.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (service == null) {
                    service = Robolectric.buildService(MyDownloadService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, 1);
                delivered.add(intent.getAction());
            }
            return condition.getAsBoolean();
        });
    }

    /**
     * Waits only for the API's answer, not for the download itself.
     */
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
        // A complete download has its licence, its thumbnail and the 50 % flag, and the licence
        // file exists and is not empty. The foreground notification uses the SDK's own layout.
        assertTrue(done.getHadDownLicense() && done.getHadDownThumbnailImage() && done.getComplete50percent());
        assertTrue(new File(StorageUtils.getPemFilePath(Uri.parse(done.getUrl()))).length() > 0);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(R.layout.download_notification, notification.contentView.getLayoutId());

        // the backend refuses a second download on this device
        Started again = start("M1");
        // A second download of the same content is refused with 408.
        assertEquals(408, ((HttpException) again.error).code());
    }

    private DownloadTaskBean downloaded(String contentId) {
        start(contentId);
        waitForDownloads(() -> downloads.findCompleteDownloadTaskByContentId(contentId) != null);
        return downloads.findCompleteDownloadTaskByContentId(contentId);
    }

    /**
     * Returns the ExoPlayer download state, or -1 when the index has no entry. The IOException
     * becomes an AssertionError so that lambdas can call this.
     */
    private static int state(String contentId) {
        try {
            Download download = HboSdk.getDownloadApplicationInitiator().getDownloadManager().getDownloadIndex().getDownload(contentId);
            return download == null ? -1 : download.state;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean sent(String action) {
        // True when the action was handed over, or is still waiting among the started services.
        return delivered.contains(action) || shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .anyMatch(intent -> action.equals(intent.getAction()));
    }

    private Result<DownloadTaskResponse> listMyDownloads() {
        return call(l -> hbo.listMyDownloads(login.getSessionToken(), login.getChannelPartnerID(), "0", "en", l));
    }

    @Test
    public void pauseResumeCancelAndDelete() {
        Started started = start("E1");
        // Pausing waits until the add intent has been sent; the task then reaches status 3 in the
        // database.
        waitFor(() -> sent(DownloadService.ACTION_ADD_DOWNLOAD));
        downloads.pauseDownload(started.task);
        waitForDownloads(() -> state("E1") == Download.STATE_STOPPED);
        waitFor(() -> downloads.findActiveDownloadTaskByContentId("E1").getStatus() == 3);

        downloads.restartDownload(downloads.findActiveDownloadTaskByContentId("E1"));
        waitForDownloads(() -> downloads.findCompleteDownloadTaskByContentId("E1") != null);
        // After the restart completes, the server lists the download as completed.
        assertEquals("completed", listMyDownloads().value.getResults().get(0).getDownloadStatus());

        // the notification's cancel button
        Intent cancel = new Intent(MyDownloadService.BROADCAST_ACTION_CLICK);
        // A broadcast with action 6 for E1 removes the task from the complete list and leaves
        // status 6 in the database.
        cancel.putExtra(MyDownloadService.DOWNLOAD_ACTION, 6);
        cancel.putExtra(MyDownloadService.DOWNLOAD_ID, "E1");
        RuntimeEnvironment.getApplication().sendBroadcast(cancel);
        waitForDownloads(() -> downloads.findCompleteDownloadTaskByContentId("E1") == null);
        assertEquals(6, HboSdk.getDaoSession().getDownloadTaskBeanDao().loadAll().get(0).getStatus());

        DownloadTaskBean episode = downloaded("E2");
        // removeDownload sets status 6 on the bean at once and deletes its licence file; the
        // server list empties later, and waitFor polls it each round.
        downloads.removeDownload(episode);
        assertEquals(6, episode.getStatus());
        assertFalse(new File(StorageUtils.getPemFilePath(Uri.parse(episode.getUrl()))).exists());
        waitFor(() -> listMyDownloads().value.getResults().isEmpty());
    }

    @Test
    public void listsDownloadsInStepWithTheServer() {
        DownloadTaskBean movie = downloaded("M1");
        DownloadTaskBean episode = downloaded("E1");
        // the server forgets one download, the device another
        new DownloadTrackerModel().deleteHboDownload("E1");
        waitFor(() -> listMyDownloads().value.getTotal() == 1);
        HboSdk.getDaoSession().getDownloadTaskBeanDao().delete(movie);
        Result<DownloadTaskResponse> list = listMyDownloads();
        assertEquals(0, list.value.getTotal());
        assertTrue(list.value.getResults().isEmpty());
        DownloadTaskBean timedOut = HboSdk.getDaoSession().getDownloadTaskBeanDao().load(episode.getId());
        assertEquals(-1, timedOut.getStatus());
        assertTrue(timedOut.getErrorNotAllowRestart());
    }

    @Test
    public void expiredDownloadsAreMarkedAndRenewed() {
        DownloadTaskBean movie = downloaded("M1");
        // An expiry in the past leads to onRemoveFinish with status 5, and the manager drops the
        // download.
        movie.setFileExpirationTime(System.currentTimeMillis() - 1);
        DownloadTaskBean[] removed = new DownloadTaskBean[1];
        downloads.addListener(new AbstractDownloadAgency.DownloadTrackerCallback() {
            @Override
            public void onRemoveFinish(DownloadTaskBean downloadTaskBean) {
                removed[0] = downloadTaskBean;
            }
        });
        waitForDownloads(() -> removed[0] != null && state("M1") == -1);
        assertEquals(5, removed[0].getStatus());
        assertEquals(1, downloads.findExpiredDownloadTaskFromDb().size());
        assertTrue(downloads.findNotExpiredDownloadTaskFromDb().isEmpty());

        // Downloading the content again gives it a new expiry in the future, and nothing is listed
        // as expired.
        DownloadTaskBean renewed = downloaded("M1");
        assertTrue(renewed.getFileExpirationTime() > System.currentTimeMillis());
        assertTrue(downloads.findExpiredDownloadTaskFromDb().isEmpty());
    }

    @Test
    public void appStartResumesDownloadsAndReportsOfflinePlayback() {
        DownloadTaskBean movie = downloaded("M1");
        // M1 gets a continue-watch position of 90,000 ms to send later, and E1 is paused once its
        // licence is in.
        movie.setLastContinueWatchTime(90_000);
        movie.setDuration(3_000_000);
        movie.setSendContinueWatchTimeUtc("2021-03-04T05:06:07.000Z");
        movie.setNeedSendContinueWatch(true);
        // paused before its licence came
        Started episode = start("E1");
        downloads.pauseDownload(episode.task);
        waitFor(() -> downloads.findActiveDownloadTaskByContentId("E1").getHadDownLicense());
        assertEquals(3, downloads.findActiveDownloadTaskByContentId("E1").getStatus());
        int reports = LocalHboServer.get().getElkReports();

        // Starting an activity completes E1 and sends M1's position: one more report reaches the
        // server, and its resume time reads "00:01:30".
        Robolectric.buildActivity(Activity.class).setup();
        waitForDownloads(() -> downloads.findCompleteDownloadTaskByContentId("E1") != null
                && !downloads.findCompleteDownloadTaskByContentId("M1").getNeedSendContinueWatch());
        assertEquals(reports + 1, LocalHboServer.get().getElkReports());
        Result<List<ContinueWatchItem>> watched = call(l -> hbo.getContinueWatches(login.getSessionToken(), login.getChannelPartnerID(), "0", "M1", "en", l));
        assertEquals("00:01:30", watched.value.get(0).getResumeTime());
    }
}
