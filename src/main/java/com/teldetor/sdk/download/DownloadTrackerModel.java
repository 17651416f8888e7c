/*
 * Sends per-content download changes to the backend. deleteHboDownload posts a delete with this
 * device's details and ignores the result. setHboDownloadWithStatus and setPlayNow each fill a
 * partial DownloadMarkBean and pass it to updateHboDownloadMarkBean. That method runs only when
 * the network is available: it fetches the server list through DownloadModel.listHboDownloads,
 * finds the entry for the content id and sends the update to that entry's server id. Fetching the
 * list also runs its reconciliation, so stale entries may be deleted before the search.
 */
package com.teldetor.sdk.download;

import android.os.Build;

import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.bean.NormalResponse;
import com.teldetor.sdk.bean.UserInfo;
import com.teldetor.sdk.bean.request.DownloadMarkBean;
import com.teldetor.sdk.bean.response.DownloadTaskResponse;
import com.teldetor.sdk.net.ApiObserver;
import com.teldetor.sdk.net.RetrofitFactory;
import com.teldetor.sdk.utils.DeviceUtils;
import com.teldetor.sdk.utils.HboSpUtils;
import com.teldetor.sdk.utils.NetworkUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class DownloadTrackerModel {


    /**
     * Overload for callers that do not want the result; a no-op observer is used.
     */
    private void  updateHboDownloadMarkBean(String contentId,  DownloadMarkBean downloadMarkBean, String sessionToken, String channelPartnerID){
        updateHboDownloadMarkBean(contentId,downloadMarkBean,sessionToken,channelPartnerID,null);
    }


    public void deleteHboDownload(final String contentId){
        // If no user info is stored, this is null and the next line throws on the caller's thread.
        UserInfo userInfoBean = (UserInfo) HboSpUtils.getObject("user_bean");
        final String sessionToken  = userInfoBean.getSessionToken();
        final String channelPartnerID = userInfoBean.getChannelPartnerID();
        final DownloadMarkBean downloadMarkBean = new DownloadMarkBean();
        downloadMarkBean.setMultiProfileId("0");
        downloadMarkBean.setContentId(contentId);
        DownloadMarkBean.DeviceDetailsBean deviceDetailsBean = new DownloadMarkBean.DeviceDetailsBean();

        deviceDetailsBean.setDeviceName(Build.PRODUCT);
        deviceDetailsBean.setDeviceType("android");
        deviceDetailsBean.setModelNo(Build.MODEL);
        deviceDetailsBean.setSerialNo(DeviceUtils.getUniqueId());

        downloadMarkBean.setDeviceDetails(deviceDetailsBean);

        downloadMarkBean.setSessionToken(sessionToken);
        downloadMarkBean.setChannelPartnerID(channelPartnerID);

        // Fire-and-forget: every callback is empty, so failures are dropped and no Disposable is
        // kept.
        RetrofitFactory.getApiService().deleteDownload(downloadMarkBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NormalResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NormalResponse normalResponse) {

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
     * apiObserver receives the outcome of the update, but when the network is unavailable nothing
     * is sent and it is never called.
     */
    public void setHboDownloadWithStatus(final String contentId, String downloadStatus, ApiObserver apiObserver){
        UserInfo userInfoBean = (UserInfo) HboSpUtils.getObject("user_bean");
        final String sessionToken  = userInfoBean.getSessionToken();
        final String channelPartnerID = userInfoBean.getChannelPartnerID();
        final DownloadMarkBean downloadMarkBean = new DownloadMarkBean();
        downloadMarkBean.setDownloadStatus(downloadStatus);
        updateHboDownloadMarkBean(contentId,downloadMarkBean,sessionToken,channelPartnerID,apiObserver);
    }

    public void setPlayNow(final String contentId, long playDateTime){
        UserInfo userInfoBean = (UserInfo) HboSpUtils.getObject("user_bean");
        final String sessionToken  = userInfoBean.getSessionToken();
        final String channelPartnerID = userInfoBean.getChannelPartnerID();
        final DownloadMarkBean downloadMarkBean = new DownloadMarkBean();
        downloadMarkBean.setPlayDataTime(playDateTime);
        downloadMarkBean.setPlayNow(true);
        updateHboDownloadMarkBean(contentId,downloadMarkBean,sessionToken,channelPartnerID);

    }
    
    private void  updateHboDownloadMarkBean(String contentId, final DownloadMarkBean downloadMarkBean, String sessionToken, String channelPartnerID, ApiObserver apiObserver){
        // Raw type, so the caller's observer can subscribe to the wildcard-typed chain below.
        Observer observer = apiObserver;
        if(NetworkUtil.isNetWorkAvailable(HboSdk.getContext())) {
            downloadMarkBean.setSessionToken(sessionToken);
            downloadMarkBean.setChannelPartnerID(channelPartnerID);
            downloadMarkBean.setMultiProfileId("0");
            final String tempContentId = contentId;
            // The list is fetched again for every update, because the update needs the server's
            // own entry id, not the content id.
            new DownloadModel().listHboDownloads().flatMap(new Function<DownloadTaskResponse, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(DownloadTaskResponse downloadTaskResponse) {
                    List<DownloadTaskResponse.ResultsBean> list = downloadTaskResponse.getResults();
                    for (DownloadTaskResponse.ResultsBean resultsBean : list) {

                        if (resultsBean.getContentId().equals(tempContentId)) {
                            return RetrofitFactory.getApiService()
                                    .updateDownload(resultsBean.get_id(), downloadMarkBean)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread());
                        }
                    }
                    // When no entry matches, the string "Null" is emitted instead of a response,
                    // so observers must check the type of what onNext receives.
                    return Observable.just("Null");
                }
            }).retry(3).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(apiObserver == null ? new Observer<Object>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object o) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            }:observer);
        }
    }

}
