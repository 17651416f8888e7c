package com.teldetor.sdk.listener;

import com.teldetor.sdk.greendao.DownloadTaskBean;

/**
 * Tells whether HboDownloadDelegate.startDownload could start the download.
 */
public interface OnStartDownloadApiListener {
    void onSuccess(DownloadTaskBean downloadTaskBean);

    void onError(Throwable throwable);
}
