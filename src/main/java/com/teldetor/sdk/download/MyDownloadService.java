/*
 * Runs media downloads as a foreground service on the download manager shared through the SDK's
 * download initiator, and builds progress notifications for them. Each time the base service asks
 * for a foreground notification, the active downloads (downloading or removing) are filtered: the
 * first backs notification 1, and the next two get their own notifications with ids 2 and 3. A
 * receiver registered in onCreate and unregistered in onDestroy handles click broadcasts carrying
 * a download id and action code, and pauses or removes that download through the shared download
 * agency.
 */
package com.teldetor.sdk.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.util.Util;
import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.R;
import com.teldetor.sdk.greendao.DownloadTaskBean;

import java.util.ArrayList;
import java.util.List;

public class MyDownloadService extends DownloadService {

    private static final String TAG = "MyDownloadService";

    /**
     * Intent action and extra keys that the receiver matches; senders must use these exact
     * strings.
     */
    public static final String BROADCAST_ACTION_CLICK = "servicetask";
    public static final String DOWNLOAD_ACTION = "download_action";
    public static final String DOWNLOAD_ID = "download_id";

    /**
     * Job id given to PlatformScheduler so it can reschedule downloads when the process is not
     * running.
     */
    private static final int JOB_ID = 1;
    private static final int FOREGROUND_NOTIFICATION_ID = 1;

    private NotificationManager mNotificationManager;

    private MyBroadcastReceiver myBroadcastReceiver;

    /**
     * Static, so it holds no reference to the service; it acts only through the SDK's shared
     * download agency.
     */
    private static class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BROADCAST_ACTION_CLICK.equals(action)) {
                // A missing extra defaults to 3, which is not 6, so such a broadcast pauses the
                // download.
                int downloadAction = intent.getIntExtra(DOWNLOAD_ACTION, 3);
                String downloadId = intent.getStringExtra(DOWNLOAD_ID);
                Log.d(TAG, "downloadAction: " + downloadAction + "   downloadId: " + downloadId);
                // Broadcasts with a null or empty id are logged and otherwise ignored.
                if (!TextUtils.isEmpty(downloadId)) {
                    // action 6 removes the download, any other action pauses it
                    if(downloadAction != 6){
                        HboSdk.getDownloadApplicationInitiator().getDownloadAgency().pauseDownload(downloadId);
                    }else {
                        // The stored task is marked deletable before removal; when no record
                        // exists for the id, the removal still proceeds.
                        DownloadTaskBean downloadTaskBean = DbUtils.findActivityDownloadTaskByContentId(downloadId);
                        if(downloadTaskBean != null)
                            downloadTaskBean.setCanDelete(true);
                        HboSdk.getDownloadApplicationInitiator().getDownloadAgency().removeDownload(downloadId);
                    }
                }

            }
        }
    }

    public MyDownloadService() {
        // The base class shows its foreground notification under id 1, the same id the first
        // active download uses below.
        super(FOREGROUND_NOTIFICATION_ID);
    }

    /**
     * The title comes from the "ENG" title information; with no stored task the title is null.
     */
    private Notification getNotification(int notificationId, DownloadTaskBean downloadTaskBean, Download download){
        return HboSdk.getDownloadApplicationInitiator().getDownloadNotificationHelper().buildProgressNotification(
                notificationId, R.drawable.exo_icon_play, null,
                downloadTaskBean == null ? null : downloadTaskBean.getTitleInformation("ENG").getName(), null,
                download);
    }

    private void registerBroadCast(){
        // 注册广播
        if(myBroadcastReceiver == null){
            myBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BROADCAST_ACTION_CLICK);
            // From API 33 on, a runtime-registered receiver must declare whether it is exported;
            // here it is not.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(myBroadcastReceiver, intentFilter);
            }
        }
    }

    private void startNotification(List<Download> downloads, int index){
        // The manager and channel are set up once, on the first call, and reused afterwards.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("download_channel",
                        "channel_name",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(false);//如果使用中的设备支持通知灯，则说明此通知通道是否应显示灯
                notificationChannel.enableVibration(false); //设置是否应在此渠道的通知出现时进行振动
                notificationChannel.setSound(null, null);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }
        // Slot index maps to id index + 1. With three active downloads, index 2 shows id 3. With
        // two, index 2 is past the end, so id 3 is cancelled, which clears it once that download
        // stops.
        if(index < downloads.size()){
            Download download = downloads.get(index);
            DownloadTaskBean downloadTaskBean = DbUtils.findActivityDownloadTaskByContentId(downloads.get(index).request.id);
            Notification notification = getNotification(index + 1, downloadTaskBean, download);
            if (mNotificationManager != null)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForeground(index + 1, notification);
                } else {
                    mNotificationManager.notify(index + 1, notification);
                }
        }else {
            mNotificationManager.cancel(index + 1);
        }
    }

    @Override
    protected DownloadManager getDownloadManager() {
        return HboSdk.getDownloadApplicationInitiator().getDownloadManager();
    }

    @Override
    protected Scheduler getScheduler() {
        // Uses the platform job scheduler on API 21 and up; below that no scheduler is returned.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, JOB_ID) : null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        // The list is copied so that the filtering below does not change the caller's list.
        List<Download> downloadList = new ArrayList(downloads);

        // Walking backwards means a removal never shifts an element that has not been checked yet.
        for (int i = downloadList.size() - 1; i >= 0; i--) {
            Download download = downloadList.get(i);
            if (!(download.state == Download.STATE_DOWNLOADING || download.state == Download.STATE_REMOVING)) {
                downloadList.remove(download);
            }
        }

        // With no active download, a progress notification without title or download data is still
        // returned, because the base service needs one.
        if(downloadList.isEmpty()){
            return HboSdk.getDownloadApplicationInitiator().getDownloadNotificationHelper().buildProgressNotification(
                    FOREGROUND_NOTIFICATION_ID, R.drawable.exo_icon_play, null,
                    null, null,
                    null);
        }

        Download download = downloadList.get(0);
        DownloadTaskBean downloadTaskBean = DbUtils.findActivityDownloadTaskByContentId(download.request.id);
        Notification notification = getNotification(FOREGROUND_NOTIFICATION_ID, downloadTaskBean, download);
        // Fills slots 1 and 2 (ids 2 and 3), so at most three downloads are shown at once.
        for (int i = 1; i < 3 ; i++) startNotification(downloadList, i);
        return notification;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerBroadCast();
    }

    @Override
    public void onDestroy() {
        if(myBroadcastReceiver != null){
            // The field is cleared so that a later registerBroadCast call would register a new
            // receiver.
            unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
        super.onDestroy();
    }
}
