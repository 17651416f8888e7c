/*
 * Declares the SDK's download operations: starting, pausing, restarting and removing tasks,
 * looking them up in the local store, and registering tracker callbacks. The nested Builder always
 * returns HboDownloadDelegateImpl, and the class adds one concrete login check.
 */
package com.teldetor.sdk.api;

import com.teldetor.sdk.download.AbstractDownloadAgency;
import com.teldetor.sdk.greendao.DownloadTaskBean;
import com.teldetor.sdk.listener.OnStartDownloadApiListener;
import com.teldetor.sdk.utils.HboSpUtils;

import java.util.List;

public abstract class HboDownloadDelegate {
    public abstract void startDownload(String contentId, OnStartDownloadApiListener listener);

    public abstract void pauseDownload(DownloadTaskBean downloadTaskBean);

    public abstract void pauseAllDownload();

    public abstract void removeDownload(DownloadTaskBean downloadTaskBean);

    /**
     * This is the only operation here that returns a value other than a task or list, an int.
     */
    public abstract int removeAllDownloads();

    public abstract void removeListener(AbstractDownloadAgency.DownloadTrackerCallback callback);

    /**
     * Pairs with removeListener for the same DownloadTrackerCallback type.
     */
    public abstract void addListener(AbstractDownloadAgency.DownloadTrackerCallback callback);

    public abstract void updateWatchTime(DownloadTaskBean downloadTaskBean);

    public abstract void restartDownload(DownloadTaskBean downloadTaskBean);

    public abstract DownloadTaskBean findActiveDownloadTaskByContentId(String contentId);

    public abstract DownloadTaskBean findCompleteDownloadTaskByContentId(String contentId);

    public abstract List<DownloadTaskBean> findExpiredDownloadTaskFromDb();

    public abstract List<DownloadTaskBean> findNotExpiredDownloadTaskFromDb();

    public static final class Builder {
        public Builder() {

        }
        public HboDownloadDelegate build() {
            return new HboDownloadDelegateImpl();
        }
    }

    /**
     * Login is judged only by whether an object stored under "user_bean" is non-null, the same key
     * MuxPlaybackTracker reads its UserInfo from.
     */
    public boolean isLogin() {
        return HboSpUtils.getObject("user_bean") != null;
    }
}
