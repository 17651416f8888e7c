/*
 * Reports this user's downloads to the backend and reconciles them with the local database. Both
 * calls read the stored user info for the session token and channel partner id, fetch the
 * territory through GeogModel, and then call the API; work starts on the io scheduler and results
 * arrive on the main thread. listHboDownloads trims the server list in two ways. Server entries
 * from this device that have no active local task are deleted on the server and dropped from the
 * result. Local tasks that the server does not know get setDownloadTimeout through the download
 * agency.
 */
package com.teldetor.sdk.download;

import android.os.Build;

import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.net.RetrofitFactory;
import com.teldetor.sdk.bean.NormalResponse;
import com.teldetor.sdk.bean.UserInfo;
import com.teldetor.sdk.bean.request.DownloadMarkBean;
import com.teldetor.sdk.bean.response.DownloadTaskResponse;
import com.teldetor.sdk.greendao.DownloadTaskBean;
import com.teldetor.sdk.utils.ContentTypeUtils;
import com.teldetor.sdk.utils.DeviceUtils;
import com.teldetor.sdk.utils.GeogModel;
import com.teldetor.sdk.utils.HboSpUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server-side bookkeeping for downloads. Results are delivered through the scheduler from AndroidSchedulers.mainThread().
 */
public class DownloadModel {

    public Observable<NormalResponse> addHboDownload(DownloadTaskBean downloadTaskBean){
        // If no user info is stored under "user_bean", this is null and the next line throws on
        // the caller's thread, before any Observable exists.
        UserInfo userInfoBean = (UserInfo) HboSpUtils.getObject("user_bean");
        final String sessionToken  = userInfoBean.getSessionToken();
        final String channelPartnerID = userInfoBean.getChannelPartnerID();
        final DownloadMarkBean downloadMarkBean = new DownloadMarkBean();
        downloadMarkBean.setContentId(downloadTaskBean.getContentId());
        downloadMarkBean.setContentType(ContentTypeUtils.transform(downloadTaskBean.getContentType()));
        downloadMarkBean.setTvseriesId(downloadTaskBean.getSeriesContentId());
        // The profile id is always "0", the same as in the other download requests.
        downloadMarkBean.setMultiProfileId("0");
        DownloadMarkBean.DeviceDetailsBean deviceDetailsBean = new DownloadMarkBean.DeviceDetailsBean();

        deviceDetailsBean.setDeviceName(Build.PRODUCT);
        deviceDetailsBean.setDeviceType("android");
        deviceDetailsBean.setModelNo(Build.MODEL);
        // listHboDownloads compares against this id to tell which server entries belong to this
        // device.
        deviceDetailsBean.setSerialNo(DeviceUtils.getUniqueId());

        downloadMarkBean.setDeviceDetails(deviceDetailsBean);

        downloadMarkBean.setSessionToken(sessionToken);
        downloadMarkBean.setChannelPartnerID(channelPartnerID);

        // The territory is only known asynchronously, so the captured bean is completed inside
        // flatMap just before the request is sent.
        return GeogModel.getInstance().getGeog().flatMap(new Function<String, ObservableSource<NormalResponse>>() {
            @Override
            public ObservableSource<NormalResponse> apply(String s) {
                downloadMarkBean.setTerritory(s);
                return RetrofitFactory.getApiService().addDownload(downloadMarkBean);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    public Observable<DownloadTaskResponse> listHboDownloads() {
        UserInfo userInfoBean = (UserInfo) HboSpUtils.getObject("user_bean");
        final String sessionToken = userInfoBean.getSessionToken();
        final String channelPartnerID = userInfoBean.getChannelPartnerID();
        // One model is reused for every stale-entry delete in the loop below.
        DownloadTrackerModel downloadTrackerModel = new DownloadTrackerModel();
        return GeogModel.getInstance().getGeog().flatMap(new Function<String, ObservableSource<DownloadTaskResponse>>() {
            @Override
            public ObservableSource<DownloadTaskResponse> apply(String geog) {
                String multiProfileId = "0";
                return RetrofitFactory.getApiService()
                        .listDownloads(sessionToken, channelPartnerID, multiProfileId, "active", geog, DeviceUtils.getUniqueId(), HboSdk.language);
            }
        }).map(new Function<DownloadTaskResponse, DownloadTaskResponse>() {
            @Override
            public DownloadTaskResponse apply(DownloadTaskResponse downloadTaskResponse) {
                List<DownloadTaskResponse.ResultsBean> results = downloadTaskResponse.getResults();
                Map<String,DownloadTaskResponse.ResultsBean> map = new HashMap<>();
                String deviceSerialNo = DeviceUtils.getUniqueId();
                int total = downloadTaskResponse.getTotal();
                int totalDownload = downloadTaskResponse.getTotalDownload();
                // The loop runs backwards, so removing the current element does not shift indices
                // still to be visited. For example, with three results, removing index 2 leaves
                // indices 1 and 0 in place. The map is filled before any removal, so removed
                // entries still count as known to the server in the second pass.
                for (int i = results.size()-1; i >=0; i--) {
                    DownloadTaskResponse.ResultsBean bean = results.get(i);
                    // With duplicate content ids the lower index is visited last and overwrites
                    // the earlier map entry.
                    map.put(bean.getContentId(),bean);
                    // Entries from other devices are never reconciled and stay in the result.
                    if(deviceSerialNo.equals(bean.getDeviceDetails().getSerialNo())) {
                        DownloadTaskBean downloadTaskBean = DbUtils.findActivityDownloadTaskByContentId(bean.getContentId());
                        if (downloadTaskBean == null) {
                            // The delete is fire-and-forget. The counts are lowered locally so
                            // that they match the trimmed list; for example, a total of 5 with one
                            // stale entry is returned as 4, and totalDownload is lowered the same
                            // way.
                            downloadTrackerModel.deleteHboDownload(bean.getContentId());
                            total -= 1;
                            totalDownload -= 1;
                            results.remove(bean);
                        }
                    }
                }
                List<DownloadTaskBean> downloadTasks = DbUtils.findAllNoDeleteDownloads();
                if (downloadTasks != null && downloadTasks.size() > 0) {
                    for (int j = downloadTasks.size() - 1; j >= 0; j--) {
                        DownloadTaskBean bean = downloadTasks.get(j);
                        // Local tasks flagged with getErrorNotAllowRestart are skipped; every
                        // other local task missing from the server list is passed to
                        // setDownloadTimeout.
                        if (map.get(bean.getContentId()) == null && !bean.getErrorNotAllowRestart()) {
                            HboSdk.getDownloadApplicationInitiator().getDownloadAgency().setDownloadTimeout(bean);
                        }
                    }
                }

                // The adjusted counts are written back into the same response object that is
                // emitted.
                downloadTaskResponse.setTotal(total);
                downloadTaskResponse.setTotalDownload(totalDownload);
                return downloadTaskResponse;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
