/*
 * Builds download notifications from custom RemoteViews layouts, a compact one and an expanded
 * one. Each layout shows the name, a percentage and a progress bar, plus pause and cancel buttons
 * that broadcast "servicetask" intents carrying an action code and the download id. Progress
 * notifications are ongoing and show no time; completed and failed ones can be dismissed and show
 * when they were posted. One NotificationCompat.Builder is reused, so each build overwrites the
 * settings of the previous one. On Android O and later, each build also registers a silent
 * notification channel.
 */
package com.teldetor.sdk.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.util.Util;
import com.teldetor.sdk.R;

public final class DownloadNotificationHelper {

    /**
     * Title id used when a download is neither downloading nor removing.
     */
    private static final int NULL_STRING_ID = 0;
    private final Context context;
    private final String channelId;
    /**
     * Reused for every notification; buildNotification sets the same fields on each call, so
     * values from an earlier notification are replaced rather than carried over.
     */
    private final NotificationCompat.Builder notificationBuilder;
    private NotificationManager mNotificationManager;

    public DownloadNotificationHelper(Context context, String channelId) {
        // Keeps the application context, so the helper never holds the caller's Activity.
        this.context = context.getApplicationContext();
        this.channelId = channelId;
        this.notificationBuilder = new NotificationCompat.Builder(this.context, channelId);
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Expanded layout. Request codes are id * 2 for pause and id * 2 + 1 for cancel, so each
     * notification id gets its own pair; for example, id 7 uses 14 and 15. This keeps
     * FLAG_UPDATE_CURRENT from overwriting the extras of another download's buttons.
     */
    private RemoteViews buildBigRemoteView(int id, Download download, int resId, String name, int maxProgress, int progress, boolean indeterminate) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_big_notification);
        remoteViews.setTextViewText(R.id.tv_name, name);
        remoteViews.setTextViewText(R.id.tv_progress, progress + "%");
        remoteViews.setProgressBar(R.id.pb, maxProgress, progress, indeterminate);
        remoteViews.setImageViewResource(R.id.iv, R.mipmap.download_notification);
        int index = id * 2;
        // With a null download (the indeterminate case) the buttons get no click handlers.
        if (download != null) {

            Intent pauseIntent = new Intent("servicetask");
            pauseIntent.putExtra("download_action", 3);
            pauseIntent.putExtra("download_id", download.request.id);
            PendingIntent pauseIntentButton = PendingIntent.getBroadcast(context,
                    index, pauseIntent, getPendingFlags());
            remoteViews.setOnClickPendingIntent(R.id.bt_pause, pauseIntentButton);

            Intent removeIntent = new Intent("servicetask");
            removeIntent.putExtra("download_action", 6);
            removeIntent.putExtra("download_id", download.request.id);
            PendingIntent removeIntentButton = PendingIntent.getBroadcast(context,
                    index + 1, removeIntent, getPendingFlags());
            remoteViews.setOnClickPendingIntent(R.id.bt_cancel, removeIntentButton);

        }
        return remoteViews;
    }

    /**
     * Compact layout with the same contents and request codes as the expanded one, so the two
     * views' matching buttons resolve to the same PendingIntents.
     */
    private RemoteViews buildRemoteView(int id, Download download, int resId, String name, int maxProgress, int progress, boolean indeterminate) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.download_notification);
        remoteViews.setTextViewText(R.id.tv_name, name);
        remoteViews.setTextViewText(R.id.tv_progress, progress + "%");
        remoteViews.setProgressBar(R.id.pb, maxProgress, progress, indeterminate);
        remoteViews.setImageViewResource(R.id.iv, R.mipmap.download_notification);
        int index = id * 2;
        if (download != null) {

            Intent pauseIntent = new Intent("servicetask");
            pauseIntent.putExtra("download_action", 3);
            pauseIntent.putExtra("download_id", download.request.id);
            PendingIntent pauseIntentButton = PendingIntent.getBroadcast(context,
                    index, pauseIntent, getPendingFlags());
            remoteViews.setOnClickPendingIntent(R.id.bt_pause, pauseIntentButton);

            Intent removeIntent = new Intent("servicetask");
            removeIntent.putExtra("download_action", 6);
            removeIntent.putExtra("download_id", download.request.id);
            PendingIntent removeIntentButton = PendingIntent.getBroadcast(context,
                    index + 1, removeIntent, getPendingFlags());
            remoteViews.setOnClickPendingIntent(R.id.bt_cancel, removeIntentButton);

        }
        return remoteViews;
    }
    /** Returns a notification for a completed download. */
    public Notification buildDownloadCompletedNotification(
            int id,
            int resId,
            PendingIntent pendingIntent,
            String name,
            String message,
            Download download) {
        // End-state notifications carry no progress, are not ongoing and show their time.
        return buildEndStateNotification(id, resId, pendingIntent, name, message,
                R.string.exo_download_completed, download);
    }

    /** Returns a notification for a failed download. */
    public Notification buildDownloadFailedNotification(
            int id,
            int resId,
            PendingIntent pendingIntent,
            String name,
            String message,
            Download download) {
        return buildEndStateNotification(id, resId, pendingIntent, name, message,
                R.string.exo_download_failed, download);
    }

    /**
     * Returns a progress notification for the given download. If
     * the given download is null, an indeterminate progress notification is
     * returned.
     */
    public Notification buildProgressNotification(
            int id,
            int resId,
            PendingIntent pendingIntent,
            String name,
            String message,
            Download download) {
        // maxProgress counts the downloads that report progress (0 or 1), and currentProgress sums
        // their percentages. If the download is null or in any other state, the bar ends at 0 and
        // indeterminate.
        int maxProgress = 0;
        int currentProgress = 0;
        boolean indeterminate = true;
        boolean hasDownloadedBytes = false;
        boolean isRemoving = false;
        boolean isDownloading = false;
        // State 5 shows the removing title, states 7 and 2 the downloading title
        if (download != null && download.state == Download.STATE_REMOVING) {
            isRemoving = true;
        } else if (download != null && (download.state == Download.STATE_RESTARTING || download.state == Download.STATE_DOWNLOADING)) {
            isDownloading = true;
            float downloadPercent = download.getPercentDownloaded();

            if (downloadPercent != -1.0F) {
                indeterminate = false;
                // The compound assignment narrows the float to int, so 42.7 becomes 42.
                currentProgress += downloadPercent;
            }
            hasDownloadedBytes = download.getBytesDownloaded() > 0;
            maxProgress++;
        }

        int titleStringId =
                isDownloading
                        ? R.string.exo_download_downloading
                        : isRemoving
                        ? R.string.exo_download_removing
                        : NULL_STRING_ID;
        if (isDownloading) {
            // maxProgress is exactly 1 in this branch, so the division cannot be by zero; 42 / 1
            // stays 42.
            currentProgress = (int) (currentProgress / maxProgress);
            // A known percentage makes the bar determinate. An unknown one (-1) gives an
            // indeterminate bar only once bytes have arrived; before that, it is determinate at 0.
            indeterminate = indeterminate && hasDownloadedBytes;
        } else {
            currentProgress = 0;
            indeterminate = true;
        }
        // Progress is always drawn against 100, and the notification is ongoing and shows no time.
        return buildNotification(id, download, resId, pendingIntent, message, titleStringId,
                name, /* maxProgress= */ 100, currentProgress, indeterminate, true, false);
    }

    private Notification buildEndStateNotification(
            int id,
            int resId,
            PendingIntent pendingIntent,
            String name,
            String message,
            int titleStringId,
            Download download) {
        // maxProgress 0 with a determinate bar draws an empty progress bar.
        return buildNotification(id, download, resId, pendingIntent, message, titleStringId,
                name, /* maxProgress= */ 0, /* currentProgress= */ 0, /* indeterminateProgress= */ false, /* ongoing= */ false,
                /* showWhen= */ true);
    }

    private Notification buildNotification(
            int id, Download download, int resId,
            PendingIntent pendingIntent,
            String message,
            int titleStringId,
            String name,
            int maxProgress,
            int currentProgress,
            boolean indeterminateProgress,
            boolean ongoing,
            boolean showWhen) {

        notificationBuilder.setSmallIcon(resId);
        notificationBuilder.setContentIntent(pendingIntent);
        // The expanded text style shows the app name.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.app_name)));
        notificationBuilder.setOngoing(ongoing);
        notificationBuilder.setShowWhen(showWhen);

        RemoteViews remoteViews = buildRemoteView(id, download, titleStringId, name, maxProgress, currentProgress, indeterminateProgress);
        RemoteViews remoteViewsbigView = buildBigRemoteView(id, download, titleStringId, name, maxProgress, currentProgress, indeterminateProgress);
        notificationBuilder.setCustomBigContentView(remoteViewsbigView);
        notificationBuilder.setCustomContentView(remoteViews);
        // No sound, so frequent progress updates stay silent before Android O; on O and later the
        // channel settings govern this.
        notificationBuilder.setSound(null);
        // Support 8.0+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not change its sound or
            // vibration settings, so the settings from the first creation hold.
            NotificationChannel channel = new NotificationChannel(channelId, "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            // Configure the notification channel.
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            mNotificationManager.createNotificationChannel(channel);
        }
        return notificationBuilder.build();
    }

    /**
     * FLAG_IMMUTABLE exists from API 23 and must be given on Android 12 and later; older versions
     * get FLAG_UPDATE_CURRENT alone.
     */
    private int getPendingFlags() {
        if (Util.SDK_INT >= 23) {
            return PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            return PendingIntent.FLAG_UPDATE_CURRENT;
        }
    }
}
