/*
 * Base for the SDK's download handling: it relays events from the ExoPlayer DownloadManager to
 * registered callbacks and leaves the start, pause, resume and removal logic to subclasses. The
 * constructor registers a listener on the manager and prepares a polling task on the main looper.
 * When a download changes, the agency passes that download to notifyCurrentDownloads and starts
 * polling all current downloads once a second. When the manager goes idle, polling stops.
 * Subclasses report results through the notify methods, which hand them to every callback on the
 * main thread.
 */
package com.teldetor.sdk.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.greendao.DownloadTaskBean;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDownloadAgency {
    private static final String TAG = "AbstractDownloadAgency";

    /**
     * Delay between polls; at 1000 ms, three active downloads produce three notifyCurrentDownloads
     * calls per second.
     */
    private final int DOWNLOAD_SCAN_INTERVAL = 1000;// ms

    private Handler mainHandler;
    private Runnable scanDownloadRunnable;
    /**
     * Stops a second polling chain from starting, and lets a queued poll exit after
     * stopScaningDownload.
     */
    private boolean isScaningDownload = false;


    /**
     * Static, so every agency instance shares one callback list; clearListeners on any instance
     * empties it for all of them.
     */
    private static ArrayList<DownloadTrackerCallback> listeners = new ArrayList<>();


    AbstractDownloadAgency() {
        // The registered listener reaches the agency through HboSdk rather than through this
        // instance, so events go to whichever agency the initiator returns.
        HboSdk.getDownloadApplicationInitiator().getDownloadManager().addListener(new DownloadManagerListener());
        mainHandler = new Handler(Looper.getMainLooper());

        // Polls the current downloads while scanning is active
        scanDownloadRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isScaningDownload) {
                    return;
                }
                List<Download> downloads = HboSdk.getDownloadApplicationInitiator().getDownloadManager().getCurrentDownloads();
                for (Download download : downloads) {
                    notifyCurrentDownloads(download);
                }
                // Removing before re-posting keeps exactly one pending poll, even if the runnable
                // was also posted elsewhere.
                mainHandler.removeCallbacks(scanDownloadRunnable);
                mainHandler.postDelayed(scanDownloadRunnable, DOWNLOAD_SCAN_INTERVAL);
            }
        };
    }

    private void startScaningDownload() {
        // Repeated onDownloadChanged events start polling only once.
        if (isScaningDownload) {
            return;
        }
        isScaningDownload = true;
        mainHandler.removeCallbacks(scanDownloadRunnable);
        mainHandler.post(scanDownloadRunnable);
    }

    private void stopScaningDownload() {
        // Clearing the flag makes any poll that still runs afterward return without rescheduling.
        mainHandler.removeCallbacks(scanDownloadRunnable);
        isScaningDownload = false;
    }


    public void addListener(DownloadTrackerCallback listener) {
        listeners.add(listener);
        // Each add also runs the subclass's rebuildExpired, even when the same callback is added
        // twice, which stores it twice.
        rebuildExpired();
    }

    public void clearListeners() {
        listeners.clear();
    }

    public void removeListener(DownloadTrackerCallback listener) {
        listeners.remove(listener);
    }


    protected void notifyDataChangeListeners(final DownloadTaskBean downloadTaskBean) {
        if (listeners != null) {
            // Posting to the main looper makes callbacks run on the UI thread after this method
            // returns; the list is read when the post runs, not at call time.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The for-each loop requires that a callback does not add or remove listeners
                    // during onDataChange.
                    for (DownloadTrackerCallback listener : listeners) {
                        listener.onDataChange(downloadTaskBean);
                    }
                }
            });

        }
    }

    protected void notifyOnCompleteListeners(final DownloadTaskBean downloadTaskBean) {
        if (listeners != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (DownloadTrackerCallback listener : listeners) {
                        listener.onComplete(downloadTaskBean);
                    }
                }
            });

        }
    }

    protected void notifyRemoveFinishListeners(final DownloadTaskBean downloadTaskBean) {
        if (listeners != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The indexed loop re-reads the size on each pass instead of using an
                    // iterator.
                    for (int i = 0; i < listeners.size(); i++) {
                        DownloadTrackerCallback listener = listeners.get(i);
                        listener.onRemoveFinish(downloadTaskBean);
                    }
                }
            });

        }
    }


    /**
     * A static nested class with no reference to the agency; it looks the agency up again on each
     * event.
     */
    private static class DownloadManagerListener implements DownloadManager.Listener {

        @Override
        public void onInitialized(DownloadManager downloadManager) {
            Log.d(TAG, "onInitialized() called with: downloadManager = [" + downloadManager + "]");
        }

        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
            Log.d(TAG, "onDownloadChanged() called with: downloadManager = [" + downloadManager + "], download = [" + download.request.id + "  " + download.state + "]");
            AbstractDownloadAgency downloadAgency = HboSdk.getDownloadApplicationInitiator().getDownloadAgency();
            // The changed download is reported at once, and polling is then started so its
            // progress keeps being reported.
            downloadAgency.notifyCurrentDownloads(download);
            downloadAgency.startScaningDownload();

        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            Log.d(TAG, "onDownloadRemoved() called with: downloadManager = [" + downloadManager + "], download = [" + download + "]");
        }

        @Override
        public void onDownloadsPausedChanged(DownloadManager downloadManager, boolean downloadsPaused) {
            Log.d(TAG, "onDownloadsPausedChanged() called with: downloadManager = [" + downloadManager + "], downloadsPaused = [" + downloadsPaused + "]");
        }

        @Override
        public void onWaitingForRequirementsChanged(DownloadManager downloadManager, boolean waitingForRequirements) {
            Log.d(TAG, "onWaitingForRequirementsChanged() called with: downloadManager = [" + downloadManager + "], waitingForRequirements = [" + waitingForRequirements + "]");

        }

        @Override
        public void onIdle(DownloadManager downloadManager) {
            Log.d(TAG, "onIdle() called with: downloadManager = [" + downloadManager + "]");
            AbstractDownloadAgency downloadAgency = HboSdk.getDownloadApplicationInitiator().getDownloadAgency();
            // Idle means the manager has no active download work, so polling halts until the next
            // change event.
            downloadAgency.stopScaningDownload();
        }

        @Override
        public void onRequirementsStateChanged(DownloadManager downloadManager, Requirements requirements,
                                               int notMetRequirements) {
            Log.d(TAG, "onRequirementsStateChanged() called with: downloadManager = [" + downloadManager + "], requirements = [" + requirements + "], notMetRequirements = [" + notMetRequirements + "]");
        }
    }

    public abstract void notifyCurrentDownloads(Download download);

    public abstract boolean startDownload(DownloadTaskBean downloadTaskBean);

    public abstract void checkContinueStartDownloads(boolean isRetry);

    public abstract void pauseAllDownloads();

    public abstract void pauseDownload(String id);

    public abstract void resumeAllDownloads();

    public abstract boolean isDownload(String downloadsId);

    public abstract void removeDownload(String mediaBody);


    public abstract int removeAllDownloads();

    public abstract void setDownloadTimeout(DownloadTaskBean downloadTaskBean);

    public abstract void rebuildExpired();


    /**
     * A concrete class with empty methods, so callers override only the events they need.
     */
    public static class DownloadTrackerCallback {
        public void onDataChange(DownloadTaskBean downloadTaskBean) {
        }

        public void onComplete(DownloadTaskBean downloadTaskBean) {

        }

        public void onRemoveFinish(DownloadTaskBean downloadTaskBean) {
        }
    }
}
