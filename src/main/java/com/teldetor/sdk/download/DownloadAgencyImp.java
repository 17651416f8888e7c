/*
 * Coordinates offline downloads of DRM-protected DASH content on top of ExoPlayer's download
 * machinery. startDownload stores the task and sets its status, then prepareLicenseAndImages
 * fetches an offline license and up to three images in parallel; only when all of them succeed is
 * the task handed to DownloadTracker. ExoPlayer progress comes back through
 * notifyCurrentDownloads, which maps each Download state onto the task's numeric status, passes
 * status strings such as "downloading" or "paused" to a DownloadTrackerModel and notifies
 * listeners. Removal, expiry and timeout all go through deleteDownloadTaskBean, which deletes the
 * stored license file. checkContinueStartDownloads pauses or resumes everything when connectivity
 * changes.
 */
package com.teldetor.sdk.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.common.StorageUtils;
import com.teldetor.sdk.greendao.DownloadTaskBean;
import com.teldetor.sdk.net.ApiObserver;
import com.teldetor.sdk.utils.LogUtils;
import com.teldetor.sdk.utils.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function4;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * @description : 下载中介类实现类
 */
public class DownloadAgencyImp extends AbstractDownloadAgency {
    private static final String TAG = "DownloadAgencyImp";

    private Context mContext;
    /**
     * Wraps the ExoPlayer download service; every start, pause, resume and removal in this class
     * ends in a call on this object.
     */
    private DownloadTracker mDownloadTracker;
    /**
     * Last connectivity seen by checkContinueStartDownloads. It starts as false, so the first
     * forced check with a live network still goes through.
     */
    private boolean beforeNetWorkEnable;
    /**
     * Monitor for license downloads. Because it is one object per agency, license fetches for
     * different contents are also serialized, not just those for the same file.
     */
    private final byte[] fileLock = new byte[1];

    /**
     * Package-private, so instances are created only from within this package.
     */
    DownloadAgencyImp() {
        mContext = HboSdk.getContext();
        mDownloadTracker = new DownloadTracker();
    }

    /**
     * Null input is ignored, so callers may pass the result of a lookup that found nothing.
     */
    private void deleteDownloadTaskBean(DownloadTaskBean downloadTaskBean) {
        if (downloadTaskBean == null) {
            return;
        }
        Uri uri = Uri.parse(downloadTaskBean.getUrl());
        // Deletes the license key file kept for this content URL, so a later start downloads a
        // fresh license.
        File file = new File(StorageUtils.getPemFilePath(uri));
        if (file.exists()) {
            file.delete();
        }

        // Every task stored under the same URI gets a delete call on the tracker model, not just
        // the one passed in.
        List<DownloadTaskBean> mainAndSub = DbUtils.findAllDownloadTasksByUri(uri);
        for (DownloadTaskBean bean : mainAndSub) {
            DownloadTrackerModel trackerModel = new DownloadTrackerModel();
            trackerModel.deleteHboDownload(bean.getContentId());
        }

        // The final status depends on two flags. canDelete leads to status 6 (logged as deleted),
        // neither flag to status 5 (logged as expired), and errorNotAllowRestart alone forces
        // status -1 with no state check.
        if (downloadTaskBean.getCanDelete()) {
            downloadTaskBean.changeState(0f, 6, -1, 0, 1, 2, 3, 4, 5);
            LogUtils.d(TAG, "已删除");
        } else if (!downloadTaskBean.getCanDelete() && !downloadTaskBean.getErrorNotAllowRestart()) {
            downloadTaskBean.changeState(0f, 5, -1, 0, 1, 2, 3, 4);
            LogUtils.d(TAG, "已过期");
        } else if (!downloadTaskBean.getCanDelete() && downloadTaskBean.getErrorNotAllowRestart()) {
            downloadTaskBean.setStatus(-1);
            LogUtils.d(TAG, "Timeout Error.");
        }
        notifyRemoveFinishListeners(downloadTaskBean);
    }

    /**
     * Looks up the active task by content id, which may be null; deleteDownloadTaskBean then does
     * nothing. The tracker removal always runs, so ExoPlayer's entry is dropped either way.
     */
    private void delteExoDownloadActionFiles(DownloadTaskBean downloadTaskBean) {
        DownloadTaskBean downloadingBean = DbUtils.findActivityDownloadTaskByContentId(downloadTaskBean.getContentId());
        deleteDownloadTaskBean(downloadingBean);
        mDownloadTracker.removeDownload(downloadTaskBean.getContentId());
    }

    /**
     * Outcome callback shared by the license and image fetches; each fetch chain ends in one of
     * the two methods.
     */
    private interface LicenseAndPicDownloadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * retry counts the loads still allowed. With 5, up to five loads are attempted, and the call
     * with 0 fails at once without loading. The drawable is not kept here; success only signals
     * that Glide finished the load.
     */
    private void downloadImage(String url, int retry, LicenseAndPicDownloadCallback licenseAndPicDownloadCallback) {
        if (retry > 0) {
            Glide.with(HboSdk.getContext()).load(url).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    licenseAndPicDownloadCallback.onSuccess();
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // A failed load recurses with one fewer retry, so the callback fires only when
                    // the chain ends.
                    downloadImage(url, retry - 1, licenseAndPicDownloadCallback);
                }
            });
        } else {
            licenseAndPicDownloadCallback.onFailure();
        }
    }

    /**
     * Downloads a DRM offline license for a DASH manifest and writes its key set id to the per-URI
     * license file. The retry check comes after each attempt, so retry 5 allows six attempts: 5,
     * 4, 3, 2, 1 and 0. Each retry starts a new thread.
     */
    private void downloadLicense(final Uri dashUri, String widevineLicenseUrl, final int retry, final LicenseAndPicDownloadCallback licenseAndPicDownloadCallback) {
        LogUtils.d(TAG, "start download license dashUri:  " + dashUri);
        LogUtils.d(TAG, "start download license widevineLicenseUrl:  " + widevineLicenseUrl);
        // A missing URI or license URL fails right away, with no retries.
        if (null == dashUri || TextUtils.isEmpty(dashUri.toString()) || TextUtils.isEmpty(widevineLicenseUrl)) {
            LogUtils.d(TAG, "onfailure 1");
            licenseAndPicDownloadCallback.onFailure();
            return;
        }
        final File file = new File(StorageUtils.getPemFilePath(dashUri));
        // A non-empty license file counts as already downloaded, so repeated starts skip the
        // network.
        if (file.exists() && file.length() != 0) {
            licenseAndPicDownloadCallback.onSuccess();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (file.exists() && file.length() > 0) {
                    LogUtils.d(TAG, "onSuccess 1");
                    licenseAndPicDownloadCallback.onSuccess();
                } else {
                    // The file is checked again under the lock: another thread may have written it
                    // while this one waited, and the second check stops a duplicate download.
                    synchronized (fileLock) {
                        if (file.exists() && file.length() > 0) {
                            LogUtils.d(TAG, "onSuccess 2");
                            licenseAndPicDownloadCallback.onSuccess();
                            return;
                        }
                        HttpDataSource.Factory manifestDataSourceFactory = new DefaultHttpDataSourceFactory("ExoPlayerDemo");
                        DataSource manifestDataSource = manifestDataSourceFactory.createDataSource();
                        try {
                            file.getParentFile().mkdirs();
                            // createNewFile returns false when the file already exists, for
                            // example when it is empty from an earlier try. In that case the bytes
                            // below are not written, but onSuccess is still called.
                            boolean isCreated = file.createNewFile();
                            DashManifest manifest = DashUtil.loadManifest(manifestDataSource, dashUri);
                            OfflineLicenseHelper drmCallback = OfflineLicenseHelper.newWidevineInstance(widevineLicenseUrl, manifestDataSourceFactory,
                                    new DrmSessionEventListener.EventDispatcher());
                            // Only the first period's DRM init data is used to request the
                            // license.
                            byte[] offlineLicenseKeySetId = drmCallback.downloadLicense(DashUtil.loadFormatWithDrmInitData(manifestDataSource, manifest.getPeriod(0)));
                            // getLicenseDurationRemainingSec returns a pair of license and
                            // playback durations; only the license part is logged.
                            Pair<Long, Long> pair = drmCallback.getLicenseDurationRemainingSec(offlineLicenseKeySetId);
                            LogUtils.d(TAG, "Check the downloaded license duration: " + pair.first + " seconds");
                            if (isCreated) {
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                                bos.write(offlineLicenseKeySetId);
                                bos.flush();
                                manifestDataSource.close();
                            }
                            LogUtils.d(TAG, "onSuccess 3");
                            licenseAndPicDownloadCallback.onSuccess();
                            return;
                        } catch (Exception e) {
                            LogUtils.d(TAG, "license exception: " + e.getLocalizedMessage());
                            e.printStackTrace();
                        }

                    }
                    // Reached only after an exception, since every success path returns inside the
                    // lock.
                    if (retry > 0) {
                        LogUtils.d(TAG, "retry:  " + retry);
                        downloadLicense(dashUri, widevineLicenseUrl, retry - 1, licenseAndPicDownloadCallback);
                    } else {
                        LogUtils.d(TAG, "onFailure 2");
                        licenseAndPicDownloadCallback.onFailure();
                    }
                }
            }
        }).start();
    }

    /**
     * Runs four one-shot checks (license, advisory image, thumbnail, series image) and combines
     * their results. Each source emits exactly one boolean and then completes. The task is handed
     * to the tracker only when all four are true. Flags set on the stored bean make later runs
     * skip parts already fetched.
     */
    private void prepareLicenseAndImages(DownloadTaskBean downloadTaskBean) {
        LogUtils.d(TAG, "startServiceWithAction:  " + downloadTaskBean.getContentId());
        // Works on the stored copy of the task, not the argument. A task with no active stored
        // record gets no license, no images and no tracker start.
        final DownloadTaskBean downloadTaskBeanFind = DbUtils.findActivityDownloadTaskByContentId(downloadTaskBean.getContentId());
        if (downloadTaskBeanFind == null) {
            return;
        }
        Observable<Boolean> licenseObservable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // downloadLicense calls back from its own thread, so this source may emit off the
                // subscribing thread.
                if (!downloadTaskBeanFind.getHadDownLicense()) {
                    LogUtils.d(TAG, downloadTaskBean.getContentId() + " no license,  start download license: " + downloadTaskBeanFind.getUrl());
                    downloadLicense(Uri.parse(downloadTaskBeanFind.getUrl()), downloadTaskBeanFind.getLicenseLink(), 5, new LicenseAndPicDownloadCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d(TAG, downloadTaskBean.getContentId() + " start download license success");
                            emitter.onNext(true);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure() {
                            LogUtils.d(TAG, downloadTaskBean.getContentId() + " start download license failure");
                            emitter.onNext(false);
                            emitter.onComplete();
                        }
                    });
                } else {
                    LogUtils.d(TAG, downloadTaskBean.getContentId() + " had license");
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }
        }).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isSuccess) {
                if (isSuccess) {
                    downloadTaskBeanFind.setHadDownLicense(true);
                }
            }

        });

        Observable<Boolean> advisoryImageObservable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                if (!downloadTaskBeanFind.getHadDownAdvisoryImage()) {
                    // An empty image URL counts as success, so content without this image is not
                    // blocked.
                    if (TextUtils.isEmpty(downloadTaskBeanFind.getAdvisoryImage())) {
                        LogUtils.d(TAG, downloadTaskBean.getContentId() + " no need ad image.");
                        emitter.onNext(true);
                        emitter.onComplete();
                        return;
                    }
                    LogUtils.d(TAG, downloadTaskBean.getContentId() + " no image111,  start download image: " + downloadTaskBeanFind.getAdvisoryImage());
                    downloadImage(downloadTaskBeanFind.getAdvisoryImage(), 5, new LicenseAndPicDownloadCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d(TAG, downloadTaskBean.getContentId() + " start download image success111");
                            emitter.onNext(true);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure() {
                            LogUtils.d(TAG, downloadTaskBean.getContentId() + " start download image failure111");
                            emitter.onNext(false);
                            emitter.onComplete();
                        }
                    });
                } else {
                    LogUtils.d(TAG, downloadTaskBean.getContentId() + " had image111");
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }
        }).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isSuccess) {
                if (isSuccess) {
                    downloadTaskBeanFind.setHadDownAdvisoryImage(true);
                }
            }
        });

        Observable<Boolean> thumbnailImageObservable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                if (!downloadTaskBeanFind.getHadDownThumbnailImage()) {
                    if (TextUtils.isEmpty(downloadTaskBeanFind.getThumbnail())) {
                        LogUtils.d(TAG, downloadTaskBean.getContentId() + " no need thumbnail.");
                        emitter.onNext(true);
                        emitter.onComplete();
                        return;
                    }
                    LogUtils.d(TAG, downloadTaskBean.getContentId() + " no image222,  start download image: " + downloadTaskBeanFind.getThumbnail());
                    downloadImage(downloadTaskBeanFind.getThumbnail(), 5, new LicenseAndPicDownloadCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d(TAG, downloadTaskBean.getContentId() + " start download image success222");
                            emitter.onNext(true);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure() {
                            LogUtils.d(TAG, downloadTaskBean.getContentId() + " start download image failure222");
                            emitter.onNext(false);
                            emitter.onComplete();
                        }
                    });
                } else {
                    LogUtils.d(TAG, downloadTaskBean.getContentId() + " had image222");
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }
        }).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isSuccess) {
                if (isSuccess) {
                    downloadTaskBeanFind.setHadDownThumbnailImage(true);
                }
            }
        });

        // Same pattern as the thumbnail source, applied to the series image. An empty URL is
        // logged as a movie, which has no series image.
        Observable<Boolean> seriesImageObservable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                if (!downloadTaskBeanFind.getHadDownSeriesImage()) {

                    if (TextUtils.isEmpty(downloadTaskBeanFind.getSeriesThumbnail())) {
                        LogUtils.d(TAG, downloadTaskBean.getContentId() + " movie no need series image.");
                        emitter.onNext(true);
                        emitter.onComplete();
                        return;
                    }
                    LogUtils.d(TAG, downloadTaskBean.getContentId() + " no image333,  start download image: " + downloadTaskBeanFind.getSeriesThumbnail());
                    downloadImage(downloadTaskBeanFind.getSeriesThumbnail(), 5, new LicenseAndPicDownloadCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtils.d(TAG, downloadTaskBean.getContentId() + " start download image success333");
                            emitter.onNext(true);
                            emitter.onComplete();
                        }

                        @Override
                        public void onFailure() {
                            LogUtils.d(TAG, downloadTaskBean.getContentId() + " start download image failure333");
                            emitter.onNext(false);
                            emitter.onComplete();
                        }
                    });
                } else {
                    LogUtils.d(TAG, downloadTaskBean.getContentId() + " had image333");
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            }
        }).doOnNext(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isSuccess) {
                if (isSuccess) {
                    downloadTaskBeanFind.setHadDownSeriesImage(true);
                }
            }
        });


        // zip pairs the first value of each source and combines them with AND. For example,
        // license true, advisory true, thumbnail false and series true gives false. No scheduler
        // is applied, so onNext runs on the thread that supplies the last of the four values.
        Observable.zip(licenseObservable, advisoryImageObservable, thumbnailImageObservable, seriesImageObservable, new Function4<Boolean, Boolean, Boolean, Boolean, Boolean>() {
            @Override
            public Boolean apply(Boolean aLong, Boolean aLong2, Boolean aLong3, Boolean aLong4) {
                return aLong && aLong2 && aLong3 && aLong4;
            }
        }).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                // The task is fetched again because its status may have changed, for example by a
                // pause, while the async work ran.
                DownloadTaskBean findBean = DbUtils.findActivityDownloadTaskByContentId(downloadTaskBean.getContentId());
                if (findBean != null) {
                    if (aBoolean) {
                        LogUtils.d(TAG, "license and image download success");
                        // The tracker start happens only if changeState reports a change to status
                        // 2, given statuses 1 and 2 in its list.
                        if (findBean.changeState(findBean.getDownloadPercentage(), 2, 1, 2)) {
                            mDownloadTracker.startDownload(downloadTaskBean);
                        }

                    } else {
                        LogUtils.d(TAG, "license and image download failure, currentState: " + findBean.getStatus());
                        // On failure the task goes to status -1. Listeners hear of it only when
                        // changeState reports the change.
                        if (findBean.changeState(findBean.getDownloadPercentage(), -1, 1, 2)) {
                            LogUtils.d(TAG, "license and image download failure, notify ERROR!");
                            notifyDataChangeListeners(findBean);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * With force true and no change in connectivity, nothing happens. Otherwise, if unfinished
     * tasks exist, all downloads are paused unless the network is available and on Wi-Fi; if both
     * hold, they are resumed. With force false, the check always runs, even when connectivity is
     * unchanged.
     */
    @Override
    public void checkContinueStartDownloads(boolean force) {
        Context context = HboSdk.getContext();
        boolean isNetWorkEnable = NetworkUtil.isNetWorkAvailable(context);
        if (force && isNetWorkEnable == beforeNetWorkEnable) {
            //如果force为true，并且isNetWorkEnable没有变化，则不需要作任何操作。
            return;
        }

        beforeNetWorkEnable = isNetWorkEnable;
        List<DownloadTaskBean> downloadTaskBeanList = DbUtils.findNotCompleteDownloadTask();
        if (downloadTaskBeanList.size() > 0) {
            if (!isNetWorkEnable || !NetworkUtil.isWifi(context)) {
                pauseAllDownloads();
            } else {
                resumeAllDownloads();
            }
        }
    }

    @Override
    public boolean isDownload(String contentId) {
        DownloadTaskBean downloadTaskBean = DbUtils.findCompleteTasksByContentId(contentId);
        return downloadTaskBean != null;
    }

    /**
     * ExoPlayer's request id is used as the content id to find the task. Each branch below maps
     * one ExoPlayer state onto the task's status, and most end by notifying listeners.
     */
    @Override
    public void notifyCurrentDownloads(final Download downLoad) {
        LogUtils.d(TAG, "notifyCurrentDownloads() [" + downLoad.request.uri + "]" + downLoad.getPercentDownloaded() + "               " + downLoad.state);

        DownloadTaskBean bean = DbUtils.findActivityDownloadTaskByContentId(downLoad.request.id);

        // During removal the normal lookup may miss, so a second lookup that skips the account id
        // is tried.
        if (bean == null && downLoad.state == Download.STATE_REMOVING) {
            bean = DbUtils.findActivityDownloadTaskByContentIdSkipSpAccountId(downLoad.request.id);
        }

        // An ExoPlayer download with no matching task is removed so the two stores stay in step.
        // The log text says this should not happen.
        if (bean == null) {
            LogUtils.d(TAG, "Exo后台存在TaskState,GreenDao不存在，这是不正常的情况");
            removeDownload(downLoad.request.id);
            return;
        }

        // The 50% mark is recorded once. Crossing it, for example at 50.5, triggers reach50Percent
        // only while the flag is still unset.
        if (!bean.getComplete50percent() && downLoad.getPercentDownloaded() > (float) 50) {
            bean.reach50Percent();
        }

        int exoDownLoadStatus = downLoad.state;
        if (exoDownLoadStatus == Download.STATE_REMOVING) {
            LogUtils.d(TAG, "已删除");
            deleteDownloadTaskBean(bean);
        } else if (exoDownLoadStatus == Download.STATE_COMPLETED && bean.getStatus() == 2) {
            final DownloadTaskBean currentDownloadTask = bean;
            // When completed successfully, notify BE the content is finished download.
            DownloadTrackerModel trackerModel = new DownloadTrackerModel();
            trackerModel.setHboDownloadWithStatus(bean.getContentId(), "completed", new ApiObserver() {
                @Override
                public void onSuccess(Object object) {
                    currentDownloadTask.changeState(downLoad.getPercentDownloaded(), 4, 2);
                    LogUtils.d(TAG, "已完成");
                    notifyOnCompleteListeners(currentDownloadTask);
                }

                @Override
                public void onFailure(Throwable e) {
                    currentDownloadTask.changeState(downLoad.getPercentDownloaded(), 3, 1, 2);
                    notifyDataChangeListeners(currentDownloadTask);
                }
            });
        } else {
            // At most one of these checks can match, since they test different states. Each one
            // also needs changeState to report a change, so a repeated callback in the same state
            // sends no second status update.
            if (downLoad.state == Download.STATE_DOWNLOADING && bean.changeState(downLoad.getPercentDownloaded(), 2, -1, 0, 1, 3)) {
                DownloadTrackerModel trackerModel = new DownloadTrackerModel();
                trackerModel.setHboDownloadWithStatus(bean.getContentId(), "downloading", null);
                LogUtils.d(TAG, "开始下载");
            }
            if (downLoad.state == Download.STATE_STOPPED && bean.changeState(downLoad.getPercentDownloaded(), 3, 1, 2)) {
                DownloadTrackerModel trackerModel = new DownloadTrackerModel();
                trackerModel.setHboDownloadWithStatus(bean.getContentId(), "paused", null);
                LogUtils.d(TAG, "暂停下载");
            }
            if (downLoad.state == Download.STATE_QUEUED && bean.changeState(downLoad.getPercentDownloaded(), 1, -1, 0, 2, 3)) {
                LogUtils.d(TAG, "加入等待队列");
            }
            if (downLoad.state == Download.STATE_FAILED && bean.changeState(downLoad.getPercentDownloaded(), -1, 2)) {
                DownloadTrackerModel trackerModel = new DownloadTrackerModel();
                trackerModel.setHboDownloadWithStatus(bean.getContentId(), "paused", null);
                LogUtils.d(TAG, "下载失败");
            }
            // ExoPlayer reports an unknown percentage as a negative value, and a real 0 would wipe
            // stored progress, so only positive values are saved.
            if (downLoad.getPercentDownloaded() > 0) {
                bean.setDownloadPercentage(downLoad.getPercentDownloaded());
            }
            notifyDataChangeListeners(bean);
        }
    }

    @Override
    public void pauseAllDownloads() {
        mDownloadTracker.pauseOrResumeAllDownloads(true);
    }

    /**
     * Tasks still missing their license or advisory image have not reached the tracker yet. They
     * are only marked as status 3 locally, with their current status passed as the allowed one,
     * and the method returns early.
     */
    @Override
    public void pauseDownload(String contentId) {
        DownloadTaskBean downloadTaskBean = DbUtils.findActivityDownloadTaskByContentId(contentId);
        if (downloadTaskBean != null) {
            if (!downloadTaskBean.getHadDownLicense() || !downloadTaskBean.getHadDownAdvisoryImage()) {
                LogUtils.d(TAG, downloadTaskBean.getContentId() + " pause a no start download");
                downloadTaskBean.changeState(downloadTaskBean.getDownloadPercentage(), 3, downloadTaskBean.getStatus());
                notifyDataChangeListeners(downloadTaskBean);
                return;
            }
            DownloadTrackerModel trackerModel = new DownloadTrackerModel();
            trackerModel.setHboDownloadWithStatus(downloadTaskBean.getContentId(), "paused", null);
            downloadTaskBean.setStatus(3);
            notifyDataChangeListeners(downloadTaskBean);
        }
        // Reached for started tasks and also when no task is found, so the tracker is asked to
        // pause the content id in both cases.
        mDownloadTracker.pauseOrResumeDownload(contentId, true);
    }

    /**
     * Expired tasks are removed along with their license files and tracker entries. Timed-out
     * tasks go through setDownloadTimeout, which also blocks any restart.
     */
    @Override
    public void rebuildExpired() {
        List<DownloadTaskBean> expiredBeans = DbUtils.rebuildExpired();
        if (expiredBeans != null && expiredBeans.size() > 0) {
            for (DownloadTaskBean bean : expiredBeans) {
                delteExoDownloadActionFiles(bean);
            }
        }

        List<DownloadTaskBean> timeoutBeans = DbUtils.rebuildTimeout();
        if (timeoutBeans != null && timeoutBeans.size() > 0) {
            for (DownloadTaskBean bean : timeoutBeans) {
                setDownloadTimeout(bean);
            }
        }
    }

    @Override
    public int removeAllDownloads() {
        List<DownloadTaskBean> downloadTaskBeanList = DbUtils.findAllNoDeleteDownloads();
        for (DownloadTaskBean bean : downloadTaskBeanList) {
            // Tasks that changeState will not move to status 6 are flagged canDelete. The later
            // removing callback then routes them through deleteDownloadTaskBean to status 6. The
            // return value counts every non-deleted task found, whether or not its state changed.
            if (!bean.changeState(0f, 6, 5)) {
                bean.setCanDelete(true);
            }
        }
        mDownloadTracker.removeAllDownloads();
        return downloadTaskBeanList.size();
    }

    @Override
    public void removeDownload(String contentId) {
        DownloadTaskBean downloadingBean = DbUtils.findActivityDownloadTaskByContentId(contentId);
        if (downloadingBean != null) {
            delteExoDownloadActionFiles(downloadingBean);
        }
    }

    /**
     * The tracker is unpaused globally first. Then each unfinished task either goes through
     * startDownload again or, if it may not auto-start, is paused on its own.
     */
    @Override
    public void resumeAllDownloads() {
        mDownloadTracker.pauseOrResumeAllDownloads(false);

        List<DownloadTaskBean> downloadTaskBeanList = DbUtils.findNotCompleteDownloadTask();
        for (DownloadTaskBean bean : downloadTaskBeanList) {
            if (bean.getCanStartAuto()) {
                startDownload(bean);
            } else {
                pauseDownload(bean.getContentId());
            }
        }
    }

    /**
     * Removal runs first. The task is then marked as not restartable and kept out of auto-start,
     * and status -1 is set directly.
     */
    @Override
    public void setDownloadTimeout(DownloadTaskBean downloadTaskBean) {
        delteExoDownloadActionFiles(downloadTaskBean);
        downloadTaskBean.setErrorNotAllowRestart(true);
        downloadTaskBean.setCanStartAuto(false);
        downloadTaskBean.setStatus(-1);
    }

    /**
     * The task is stored first so the lookups that follow, including those in
     * prepareLicenseAndImages, can find it. The method always returns true.
     */
    @Override
    public boolean startDownload(DownloadTaskBean downloadTaskBean) {
        mDownloadTracker.pauseOrResumeAllDownloads(false);
        LogUtils.d(TAG, "~~startDownload  status: " + downloadTaskBean.getStatus() + " id: " + downloadTaskBean.getId());
        DbUtils.insertDownloadTask(downloadTaskBean);

        // The count must equal exactly 3 for the task to wait in status 1. For example, with two
        // active tasks the count is 2 and the task tries status 2.
        if (DbUtils.findDownloadingStateDownloadTask().size() == 3) {
            //用户已经开始3个下载时，waiting
            downloadTaskBean.changeState(downloadTaskBean.getDownloadPercentage(), 1, -1, 0, 3);
        } else {
            if (downloadTaskBean.changeState(downloadTaskBean.getDownloadPercentage(), 2, -1, 0, 3)) {
                DownloadTrackerModel trackerModel = new DownloadTrackerModel();
                trackerModel.setHboDownloadWithStatus(downloadTaskBean.getContentId(), "downloading", null);
                LogUtils.d(TAG, "startDownload:::  开始下载");
            }
        }
        // The actual tracker start is deferred until the license and images are ready. Listeners
        // are notified straight away with the status set above.
        prepareLicenseAndImages(downloadTaskBean);
        notifyDataChangeListeners(downloadTaskBean);


        return true;
    }




}
