/*
 * Builds and holds the ExoPlayer offline-download stack for the SDK. The disk cache, database
 * provider and download directory live in static fields, so every instance shares them; the
 * DownloadManager, notification helper and download agency are created lazily per instance.
 * Playback data sources read through the download cache, with an HTTP upstream, so downloaded
 * media is served from disk. getDownloadManager and getDownloadAgency both go through
 * initDownloadManager, which moves legacy action files into the download index before the manager
 * is built.
 */
package com.teldetor.sdk.download;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.ActionFileUpgradeUtil;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Log;
import com.google.android.exoplayer2.util.Util;
import com.teldetor.sdk.HboSdk;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;

public class DownloadApplicationInitiator {
    private static final String TAG = "DemoApplication";
    /**
     * Public limit of three downloads; the manager's parallel-download setting in
     * initDownloadManager uses the same value as a literal.
     */
    public static final int MAX_DOWNLOAD_COUNT = 3;
    /**
     * The same id is given to the notification helper, which registers a channel under it on
     * Android O and later.
     */
    public static final String DOWNLOAD_NOTIFICATION_CHANNEL_ID = "download_channel";
    /**
     * Subdirectory of the download directory that holds the SimpleCache content.
     */
    private static final String DOWNLOAD_CONTENT_DIRECTORY = "downloads";
    /**
     * Legacy action file names, migrated into the download index by initDownloadManager and
     * deleted by that migration; entries from the tracker file are added as completed.
     */
    private static final String DOWNLOAD_ACTION_FILE = "actions";
    private static final String DOWNLOAD_TRACKER_ACTION_FILE = "tracked_actions";
    protected String userAgent;

    private DownloadManager downloadManager;
    /**
     * Volatile so that the double-checked locking in getDownloadCache hands other threads a fully
     * built cache.
     */
    private static volatile Cache downloadCache;
    private static DatabaseProvider databaseProvider;
    private static File downloadDirectory;
    private DownloadNotificationHelper downloadNotificationHelper;
    private AbstractDownloadAgency downloadAgency;

    public DownloadApplicationInitiator() {
        // Computed once from the SDK context; every HTTP factory built by
        // buildHttpDataSourceFactory sends this user agent.
        userAgent = Util.getUserAgent(HboSdk.getContext(), "ExoPlayerDemo");

    }

    
    /**
     * Playback factory: reads go to the download cache first, and misses go to a
     * DefaultDataSourceFactory that wraps the HTTP factory.
     */
    public DataSource.Factory buildDataSourceFactory() {
        DataSource.Factory upstreamFactory =
                new DefaultDataSourceFactory(HboSdk.getContext(), this.buildHttpDataSourceFactory());
        return buildReadOnlyCacheDataSource(upstreamFactory, getDownloadCache());
    }

    protected static CacheDataSourceFactory buildReadOnlyCacheDataSource(
            DataSource.Factory upstreamFactory, Cache cache) {
        // The null cache-write sink makes the cache read-only here: misses are fetched upstream
        // but not stored, so only the DownloadManager fills the cache, and cached data is read
        // through a plain FileDataSource.
        return new CacheDataSourceFactory(
                cache,
                upstreamFactory,
                new FileDataSource.Factory(),
                null,
                2,
                null);
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(userAgent);
    }

    public RenderersFactory buildRenderersFactory(boolean preferExtensionRenderer) {
        // As shown, useExtensionRenderers returns false, so the mode is 0 whatever
        // preferExtensionRenderer is; if it returned true, a preferred extension would give 2 and
        // otherwise 1.
        int extensionRendererMode =
                useExtensionRenderers()
                        ? (preferExtensionRenderer
                        ? 2
                        : 1)
                        : 0;

        return new DefaultRenderersFactory(HboSdk.getContext())
                .setExtensionRendererMode(extensionRendererMode);
    }

    public boolean useExtensionRenderers() {
        return false;
    }

    /**
     * Created on first use and shared by the cache and the download index and manager, so they all
     * use one database.
     */
    private static DatabaseProvider getDatabaseProvider() {
        if (databaseProvider == null) {
            databaseProvider = new ExoDatabaseProvider(HboSdk.getContext());
        }
        return databaseProvider;
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads from both
     * opening a SimpleCache over the same directory. NoOpCacheEvictor never evicts, so downloaded
     * content stays until it is removed explicitly.
     */
    protected static Cache getDownloadCache() {
        if (downloadCache == null) {
            synchronized (DownloadApplicationInitiator.class){
                if(downloadCache == null){
                    File downloadContentDirectory =
                            new File(getDownloadDirectory(), DOWNLOAD_CONTENT_DIRECTORY);
                    downloadCache =
                            new SimpleCache(downloadContentDirectory, new NoOpCacheEvictor(), getDatabaseProvider());
                }
            }
        }
        return downloadCache;
    }

    /**
     * getExternalFilesDir returns null when external storage is unavailable, so this falls back to
     * internal storage. The first result is kept for the life of the process, so the cache
     * location does not move later.
     */
    private static File getDownloadDirectory() {
        if (downloadDirectory == null) {
            downloadDirectory = HboSdk.getContext().getExternalFilesDir(null);
            if (downloadDirectory == null) {
                downloadDirectory = HboSdk.getContext().getFilesDir();
            }
        }
        return downloadDirectory;
    }

    /** Returns a {@link DownloadManager}. */
    public DownloadManager getDownloadManager() {
        // Every call runs initDownloadManager; after the first one, it only does a synchronized
        // null check.
        initDownloadManager();
        return downloadManager;
    }

    /**
     * Synchronized on the instance, so the manager and agency are each built once per instance.
     * The action files are migrated before the DownloadManager is constructed, so the migrated
     * requests are already in the index when the manager loads it. Downloads run on a pool of six
     * threads, with at most three active at once.
     */
    private synchronized void initDownloadManager() {

        if (downloadManager == null) {
            DefaultDownloadIndex downloadIndex = new DefaultDownloadIndex(getDatabaseProvider());
            upgradeActionFile(DOWNLOAD_ACTION_FILE, downloadIndex, false);
            upgradeActionFile(DOWNLOAD_TRACKER_ACTION_FILE, downloadIndex, true);
            downloadManager =
                    new DownloadManager(
                            HboSdk.getContext(),
                            getDatabaseProvider(),
                            getDownloadCache(),
                            new DefaultHttpDataSourceFactory(),
                            Executors.newFixedThreadPool(6));
            downloadManager.setMaxParallelDownloads(3);
            downloadAgency = new DownloadAgencyImp();
        }
    }

    private void upgradeActionFile(
            String fileName,
            DefaultDownloadIndex downloadIndex,
            boolean addNewDownloadsAsCompleted) {
        try {
            // The null id provider keeps request ids as stored, and the true deleteOnFailure
            // argument removes the action file even when parsing it fails.
            ActionFileUpgradeUtil.upgradeAndDelete(
                    new File(getDownloadDirectory(), fileName),
                    null,
                    downloadIndex,
                    true,
                    addNewDownloadsAsCompleted);
        } catch (IOException e) {
            // A failed migration is only logged; the manager is still created with whatever
            // reached the index.
            Log.e(TAG, "Failed to upgrade action file: " + fileName, e);
        }
    }

    public DownloadNotificationHelper getDownloadNotificationHelper() {
        // Created on first call and reused afterwards.
        if(downloadNotificationHelper == null){
            downloadNotificationHelper = new DownloadNotificationHelper(HboSdk.getContext(), DOWNLOAD_NOTIFICATION_CHANNEL_ID);
        }
        return downloadNotificationHelper;
    }

    public AbstractDownloadAgency getDownloadAgency(){
        // Runs initialization first, so the agency is non-null once this returns.
        initDownloadManager();
        return downloadAgency;
    }

}
