/*
 * Implements the download delegate for the user saved in HboSpUtils. startDownload builds a
 * DownloadTaskBean from the backend's download URL response and records the download through
 * DownloadModel. Only after that record succeeds does it pass the task to the download agency and
 * report the task as read back from DbUtils. The network steps run on the IO scheduler, and the
 * listener is called on the main thread. The other methods forward to the agency held by HboSdk's
 * download initiator or to DbUtils queries, so HboSdk.initialize must have run before any of them.
 */
package com.teldetor.sdk.api;

import android.net.Uri;

import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.bean.NormalResponse;
import com.teldetor.sdk.bean.UserInfo;
import com.teldetor.sdk.bean.response.ContentBean;
import com.teldetor.sdk.bean.response.DownloadUrlRsp;
import com.teldetor.sdk.common.Constant;
import com.teldetor.sdk.download.AbstractDownloadAgency;
import com.teldetor.sdk.download.DbUtils;
import com.teldetor.sdk.download.DownloadModel;
import com.teldetor.sdk.greendao.DownloadTaskBean;
import com.teldetor.sdk.listener.OnStartDownloadApiListener;
import com.teldetor.sdk.net.ApiObserver;
import com.teldetor.sdk.utils.HboSpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Downloads for the signed-in user, on the download agency of HboSdk.
 */
class HboDownloadDelegateImpl extends HboDownloadDelegate {
    private final ContentApi contentApi = new ContentApi();
    private final DownloadModel downloadModel = new DownloadModel();

    /**
     * Fetched from HboSdk on every call rather than kept in a field.
     */
    private static AbstractDownloadAgency agency() {
        return HboSdk.getDownloadApplicationInitiator().getDownloadAgency();
    }

    /**
     * Asks the backend for the download URL, marks the download there and hands the new task to
     * the agency, which fetches the licence and images and then the media.
     */
    @Override
    public void startDownload(String contentId, OnStartDownloadApiListener listener) {
        UserInfo user = HboSpUtils.getObject(Constant.USER_BEAN);
        // Without a saved user there is no session token. The listener gets an error at once, and
        // no request is made.
        if (user == null) {
            listener.onError(new Exception("Need call authenticateCustomerForOperator first"));
            return;
        }
        ContentBean contentBean = new ContentBean();
        contentBean.setContentId(contentId);
        // The task is created outside the chain so that the success callback can hand the same
        // instance, filled in by map, to the agency.
        DownloadTaskBean task = new DownloadTaskBean();
        // map fills the task from the URL response, and flatMap then waits on the backend download
        // record. A failure at either step reaches onFailure, and the agency never receives the
        // task.
        contentApi.getDownloadUrl(contentBean, user.getSessionToken(), user.getChannelPartnerID(), Constant.MULTIPROFILEID)
                .map(downloadUrl -> fillTask(task, contentId, user, downloadUrl))
                .flatMap(downloadTask -> downloadModel.addHboDownload(downloadTask))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<NormalResponse>() {
                    @Override
                    public void onSuccess(NormalResponse response) {
                        // The listener gets the task as DbUtils reads it back by content id, not
                        // the in-memory instance passed to the agency.
                        agency().startDownload(task);
                        listener.onSuccess(DbUtils.findActivityDownloadTaskByContentId(contentId));
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Fills the task in place and returns that same object. The language is HboSdk.language at the
     * moment of the call, not a value from the response.
     */
    private static DownloadTaskBean fillTask(DownloadTaskBean task, String contentId, UserInfo user, DownloadUrlRsp downloadUrl) {
        task.setContentId(contentId);
        task.setUrl(downloadUrl.getUrl());
        task.setLicenseLink(downloadUrl.getLicenseLink());
        task.setContentType(downloadUrl.getContentType());
        task.setSeriesContentId(downloadUrl.getTvseriesId());
        task.setSeriesNumber(downloadUrl.getSeasonNumber());
        task.setSeasonNumber(downloadUrl.getSeasonNumber());
        task.setEpisodeNumber(downloadUrl.getEpisodeNumber());
        task.setThumbnail(downloadUrl.getThumbnail());
        task.setMetadataBean(downloadUrl.getMetadata());
        task.setDownloadExpiryMillisecond(downloadUrl.getDownloadExpiryMillisecond());
        task.setWatchExpiryMillisecond(downloadUrl.getWatchExpiryMillisecond());
        task.setSpAccountID(user.getSpAccountID());
        task.setLang(HboSdk.language);
        return task;
    }

    @Override
    public void pauseDownload(DownloadTaskBean downloadTaskBean) {
        // The agency is addressed only by content id, so any bean with the same id pauses the same
        // download.
        agency().pauseDownload(downloadTaskBean.getContentId());
    }

    @Override
    public void pauseAllDownload() {
        agency().pauseAllDownloads();
    }

    /**
     * As the notification's cancel button: the task may be deleted, and the agency removes it.
     */
    @Override
    public void removeDownload(DownloadTaskBean downloadTaskBean) {
        // The flag is set on the caller's bean before the agency is called. The agency itself
        // receives only the content id.
        downloadTaskBean.setCanDelete(true);
        agency().removeDownload(downloadTaskBean.getContentId());
    }

    @Override
    public int removeAllDownloads() {
        // Returns the agency's count unchanged.
        return agency().removeAllDownloads();
    }

    @Override
    public void removeListener(AbstractDownloadAgency.DownloadTrackerCallback callback) {
        agency().removeListener(callback);
    }

    @Override
    public void addListener(AbstractDownloadAgency.DownloadTrackerCallback callback) {
        agency().addListener(callback);
    }

    /**
     * Playing a download starts its watch expiry.
     */
    @Override
    public void updateWatchTime(DownloadTaskBean downloadTaskBean) {
        // Only the task's URL identifies the download here. It is parsed into a Uri for DbUtils.
        DbUtils.watchDownload(Uri.parse(downloadTaskBean.getUrl()));
    }

    @Override
    public void restartDownload(DownloadTaskBean downloadTaskBean) {
        // Passes the existing bean straight to the agency. Unlike startDownload, there is no new
        // URL request and no backend download record.
        agency().startDownload(downloadTaskBean);
    }

    @Override
    public DownloadTaskBean findActiveDownloadTaskByContentId(String contentId) {
        return DbUtils.findActivityDownloadTaskByContentId(contentId);
    }

    @Override
    public DownloadTaskBean findCompleteDownloadTaskByContentId(String contentId) {
        return DbUtils.findCompleteTasksByContentId(contentId);
    }

    @Override
    public List<DownloadTaskBean> findExpiredDownloadTaskFromDb() {
        return DbUtils.findExpiredDownloadTask();
    }

    @Override
    public List<DownloadTaskBean> findNotExpiredDownloadTaskFromDb() {
        // Answered by DbUtils.findAllNoDeleteDownloads, and this method itself applies no expiry
        // check.
        return DbUtils.findAllNoDeleteDownloads();
    }
}
