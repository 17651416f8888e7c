/*
 * Final step of ContentApi.getDownloadUrl: given the resolved region, it requests the download URL
 * with the content id and user fields held by the DownloadUrlMapper and the device's unique id
 * from DeviceUtils.
 */
package com.teldetor.sdk.api;

import com.teldetor.sdk.bean.response.DownloadUrlRsp;
import com.teldetor.sdk.net.RetrofitFactory;
import com.teldetor.sdk.utils.DeviceUtils;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class DeviceUrlMapper implements Function<String, ObservableSource<DownloadUrlRsp>> {
    final DownloadUrlMapper downloadMapper;

    DeviceUrlMapper(DownloadUrlMapper downloadMapper) {
        this.downloadMapper = downloadMapper;
    }

    @Override
    public ObservableSource<DownloadUrlRsp> apply(String geog) {
        return RetrofitFactory.getApiService().getDownloadUrl(downloadMapper.contentBean.getContentId(),
                downloadMapper.sessionToken, downloadMapper.channelPartnerId,
                downloadMapper.multiProfileId, geog, DeviceUtils.getUniqueId());
    }
}
