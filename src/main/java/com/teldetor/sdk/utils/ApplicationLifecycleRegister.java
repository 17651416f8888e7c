/*
 * Turns per-activity lifecycle callbacks into app-level events by counting activities. existCount
 * tracks activities that are created but not yet destroyed. When it rises from 0, unfinished
 * downloads are checked after a short delay; when it falls back to 0, all downloads pause and the
 * Conviva session is released. frontCount tracks activities that are started but not yet stopped.
 * Its rise from 0 sends pending offline-playback reports and the foreground event, and its return
 * to 0 sends the background event. None of this runs until registerActivityLifecycle is called
 * with the Application.
 */
package com.teldetor.sdk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.conviva.sdk.ConvivaAnalytics;
import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.analytics.ConvivaSessionManager;
import com.teldetor.sdk.api.ContentApi;
import com.teldetor.sdk.download.DbUtils;
import com.teldetor.sdk.greendao.DownloadTaskBean;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class ApplicationLifecycleRegister {
    private static final String TAG = "ApplicationLifecycle";
    //统计前台（已 start）的activity的数量
    private int frontCount;
    //统计页面存活的activity数量
    private int existCount;

    private void onAppCreate(Activity activity) {
        //APP创建好，开启下载服务
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                HboSdk.getDownloadApplicationInitiator().getDownloadAgency().checkContinueStartDownloads(false);
            }
        }, 100);
    }

    private void onAppDestroy(Activity activity) {
        HboSdk.getDownloadApplicationInitiator().getDownloadAgency().pauseAllDownloads();
        // By the time this runs, downloads are already paused; a failure while releasing Conviva
        // is printed and swallowed so it cannot escape the destroy callback.
        try {
            ConvivaSessionManager.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onAppPause(Activity activity) {
        ConvivaAnalytics.reportAppBackgrounded();
    }

    @SuppressLint("CheckResult")
    private void onAppResume(Activity activity) {
        Log.d(TAG, "onAppResume.");
        List<DownloadTaskBean> needSendContinueWatchDownloads = DbUtils.findNeedSendContinueWatchDownloads();
        // Reports go out only when the network is available and at least one download is pending;
        // otherwise only the foreground event below is sent.
        if (NetworkUtil.isNetWorkAvailable(activity) && needSendContinueWatchDownloads != null && needSendContinueWatchDownloads.size() > 0) {
            List reports = new ArrayList<>();
            ContentApi contentApi = new ContentApi();
            for (DownloadTaskBean downloadBean : needSendContinueWatchDownloads) {
                reports.add(contentApi.reportOfflinePlayback(downloadBean));
            }
            // zip subscribes to every report and emits once all of them have emitted; the
            // "success" value is ignored, and the first error from any report ends the batch and
            // is only logged.
            Observable.zip(reports, new Function<Object[], String>() {

                @Override
                public String apply(@NonNull Object[] objects) throws Exception {
                    return "success";
                }
            }).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) {
                    Log.d(TAG, "offline report failed: " + throwable);
                }
            });
        }
        // Sent on every return to the foreground, whether or not any reports went out.
        ConvivaAnalytics.reportAppForegrounded();


    }

    public void registerActivityLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The counter is bumped after the check, so the test sees the old value and only
                // the first live activity counts as app creation.
                if (existCount == 0) {
                    onAppCreate(activity);
                }
                existCount++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example: with two activities started, stopping one leaves frontCount at 1 and
                // nothing is reported; stopping the other brings it to 0 and onAppPause runs.
                if (frontCount == 0) {
                    onAppResume(activity);
                }
                frontCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                frontCount--;
                if (frontCount == 0) {
                    onAppPause(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Decrementing before the check means the last activity to be destroyed is the one
                // that triggers onAppDestroy.
                existCount--;
                if (existCount == 0) {
                    onAppDestroy(activity);
                }
            }
        });
    }

}
