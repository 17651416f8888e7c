/*
 * Sends download commands (add, pause or resume all, set a stop reason, remove) to
 * MyDownloadService through ExoPlayer's DownloadService helpers, each asking for a foreground
 * start. needBlock gates every command: the command goes ahead when a download service is already
 * running or the app process is in the foreground, and is silently dropped otherwise. The content
 * id serves as the download id throughout.
 */
package com.teldetor.sdk.download;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.greendao.DownloadTaskBean;

import java.util.List;

public class DownloadTracker {

    private static final String TAG = "DownloadTracker";

    /**
     * A match on a substring of the simple class name, so any running service whose class name
     * contains "DownloadService" counts, including MyDownloadService.
     */
    private static boolean isDownloadServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service != null &&
                    service.service.getClassName().contains(DownloadService.class.getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the app's own process is found with an importance other than
     * IMPORTANCE_FOREGROUND.
     */
    public static boolean needBlock(Context context) {
        if (isDownloadServiceRunning(context)) {
            //下载服务正在运行，允许开始下载
            Log.d(TAG, "正在下载呢！");
            return false;
        }
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Matches the process named after the package, which is the app's main process.
            if (appProcess.processName.equals(context.getPackageName())) {
                int appProcessImportance = appProcess.importance;
                if (appProcessImportance !=
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    //app在后台，不允许开始下载
                    Log.d(TAG, "app在后台");
                    return true;
                } else {
                    //app在前台，允许开始下载
                    Log.d(TAG, "app在前台");
                    return false;
                }
            }
        }
        //app在前台，允许开始下载
        Log.d(TAG, "app在前台");
        // If the app's process is not in the list, it is treated as foreground and the command is
        // allowed.
        return false;
    }


    public void pauseOrResumeAllDownloads(boolean isPause) {
        //屏蔽掉在后台进行下载操作
        if (needBlock(HboSdk.getContext())) {
            return;
        }
        if (isPause) {
            DownloadService.sendPauseDownloads(
                    HboSdk.getContext(),
                    MyDownloadService.class,
                    true);
        } else {
            DownloadService.sendResumeDownloads(
                    HboSdk.getContext(),
                    MyDownloadService.class,
                    true);
        }
    }

    public void pauseOrResumeDownload(String contentId, boolean isPause){
        //屏蔽掉在后台进行下载操作
        if(needBlock(HboSdk.getContext())){
            return;
        }
        // A stop reason of 0 clears the stop so the download may resume; 1 is a non-zero reason
        // that keeps it stopped.
        DownloadService.sendSetStopReason(
                HboSdk.getContext(),
                MyDownloadService.class,
                contentId,
                isPause ? 1:0,
                true);

    }

    public void removeAllDownloads() {
        //屏蔽掉在后台进行下载操作
        if(needBlock(HboSdk.getContext())){
            return;
        }
        DownloadService.sendRemoveAllDownloads(
                HboSdk.getContext(),
                MyDownloadService.class,
                true);
    }

    public void removeDownload(String contentId) {
        //屏蔽掉在后台进行下载操作
        if(needBlock(HboSdk.getContext())){
            return;
        }
        DownloadService.sendRemoveDownload(
                HboSdk.getContext(),
                MyDownloadService.class,
                contentId,
                true);
    }

    public void startDownload(DownloadTaskBean downloadTaskBean) {
        //屏蔽掉在后台进行下载操作
        if(needBlock(HboSdk.getContext())){
            return;
        }
        // The request id is the content id, which the per-download pause and remove calls pass
        // later.
        DownloadRequest downloadRequest =
                new DownloadRequest.Builder(downloadTaskBean.getContentId(), Uri.parse(downloadTaskBean.getUrl())).build();
        DownloadService.sendAddDownload(
                HboSdk.getContext(),
                MyDownloadService.class,
                downloadRequest,
                true);
    }
}
