package com.teldetor.sdk.download;

import com.google.android.exoplayer2.database.a;
import com.google.android.exoplayer2.database.b_2;
import com.google.android.exoplayer2.l0;
import com.google.android.exoplayer2.n1;
import com.google.android.exoplayer2.offline.h;
import com.google.android.exoplayer2.offline.i;
import com.google.android.exoplayer2.offline.o;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.c_2;
import com.google.android.exoplayer2.upstream.cache.q;
import com.google.android.exoplayer2.upstream.cache.r;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.upstream.s;
import com.google.android.exoplayer2.upstream.u;
import com.google.android.exoplayer2.util.m0;
import com.teldetor.sdk.HboSdk;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

/**
 * Lazily builds and shares the download cache, database provider, download manager and
 * notification helper, all on HboSdk's context.
 */
public class DownloadApplicationInitiator {
    private static final String TAG = "DemoApplication";
    public static final int MAX_DOWNLOAD_COUNT = 3;
    public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
    private static final String DOWNLOAD_ACTION_FILE = "actions";
    private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";
    protected String userAgent;

    private o downloadManager;
    /**
     * Volatile so the double-checked locking in getDownloadCache hands other threads a fully built
     * cache.
     */
    private static volatile Cache downloadCache;
    private static a databaseProvider;
    private static File downloadDirectory;
    private DownloadNotificationHelper downloadNotificationHelper;
    private AbstractDownloadAgency downloadAgency;

    public DownloadApplicationInitiator() {
        userAgent = m0.j0(HboSdk.getContext(), "ExoPlayerDemo");

    }

    
    /**
     * Reads go through the download cache first. Anything not found there is fetched through the
     * HTTP factory built with this instance's user agent.
     */
    public m.a buildDataSourceFactory() {
        m.a upstreamFactory =
                new s(HboSdk.getContext(), this.buildHttpDataSourceFactory());
        return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache());
    }

    protected static c_2 buildReadOnlyCacheDataSource(
            m.a upstreamFactory, Cache cache) {
        return new c_2(
                cache,
                upstreamFactory,
                new FileDataSource.a(),
                null,
                2,
                null);
    }

    public HttpDataSource.b_2 buildHttpDataSourceFactory() {
        return new u(userAgent);
    }

    public n1 buildRenderersFactory(boolean preferExtensionRenderer) {
        // 0 when extension renderers are off, 2 when they are on and preferred, 1 when on but not
        // preferred. This class always returns false from useExtensionRenderers, so the mode is 0
        // unless a subclass overrides it.
        int extensionRendererMode =
                useExtensionRenderers()
                        ? (preferExtensionRenderer
                        ? 2
                        : 1)
                        : 0;

        return new l0(HboSdk.getContext())
                .i(extensionRendererMode);
    }

    public boolean useExtensionRenderers() {
        return false;
    }

    /**
     * One provider is shared by the cache and the download index, so both use the same database.
     */
    private static a getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new b_2(HboSdk.getContext());
        }
        return databaseProvider;
    }

    protected static Cache getDownloadCache() {
        if (downloadCache == null) {
            synchronized (DownloadApplicationInitiator.class){
                if(downloadCache == null){
                    // Downloaded media lives under "downloads" inside the chosen directory.
                    // Changing either the directory or this name leaves content that was already
                    // stored unreachable.
                    File downloadContentDirectory =
                            new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
                    downloadCache =
                            new r(downloadContentDirectory, new q(), getDatabaseProvider());
                }
            }
        }
        return downloadCache;
    }

    private static File getDownloadDirectory() {
        if (downloadDirectory == null) {
            // The external files directory can be null when external storage is unavailable, so
            // internal storage is the fallback. The first result is cached for the life of the
            // process.
            downloadDirectory = HboSdk.getContext().getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = HboSdk.getContext().getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /** Returns a {@link o}. */
    public o getDownloadManager() {
        initDownloadManager();
        return downloadManager;
    }

    /**
     * Synchronized so concurrent callers build one manager. downloadAgency is created in the same
     * block, so it is non-null whenever the manager is.
     */
    private synchronized void initDownloadManager() {

        if (downloadManager == null) {
            i downloadIndex = new i(getDatabaseProvider());
            // Both legacy action files are merged into the index before the manager is constructed
            // on the same provider. Tracked actions are added as already completed.
            upgradeActionFile(DOWNLOAD_ACTION_FILE, downloadIndex, false);
            upgradeActionFile(DOWNLOAD_TRACKER_ACTION_FILE, downloadIndex, true);
            downloadManager =
                    new o(
                            HboSdk.getContext(),
                            getDatabaseProvider(),
                            getDownloadCache(),
                            new u(),
                            Executors.newFixedThreadPool(6));
            // Six worker threads are available to the manager.
            downloadManager.w(3);
            downloadAgency = new DownloadAgencyImp();
        }
    }

    private void upgradeActionFile(
            String fileName,
            i downloadIndex,
            boolean addNewDownloadsAsCompleted) {
        // A failure on one file is only logged, so a bad or missing file does not stop the manager
        // from being created.
        try {
            h.b(
                    new File(getDownloadDirectory(), fileName),
                    null,
                    downloadIndex,
                    true,
                    addNewDownloadsAsCompleted);
        } catch (IOException e) {
            com.google.android.exoplayer2.util.r.d(TAG, "Failed to upgrade action file: " + fileName, e);
        }
    }

    public DownloadNotificationHelper getDownloadNotificationHelper() {
        if(downloadNotificationHelper == null){
            downloadNotificationHelper = new DownloadNotificationHelper(HboSdk.getContext(), DOWNLOAD_NOTIFICATION_CHANNEL_ID);
        }
        return downloadNotificationHelper;
    }

    /**
     * Ensures the manager exists first, because the agency is only created alongside it.
     */
    public AbstractDownloadAgency getDownloadAgency(){
        initDownloadManager();
        return downloadAgency;
    }

}
