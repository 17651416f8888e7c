package com.teldetor.sdk.api;

import com.teldetor.sdk.bean.response.DownloadUrlRsp;
import com.teldetor.sdk.net.RetrofitFactory;
import com.teldetor.sdk.utils.DeviceUtils;

import io.reactivex.n;
import io.reactivex.v.i;

/**
 * Builds the download URL request from the fields held by the given DownloadUrlMapper. It sends
 * the same device id that login sends as the serial number.
 */
class DeviceUrlMapper implements i<String, n<DownloadUrlRsp>> {
    final DownloadUrlMapper downloadMapper;

    DeviceUrlMapper(DownloadUrlMapper downloadMapper) {
        this.downloadMapper = downloadMapper;
    }

    @Override
    public n<DownloadUrlRsp> apply(String geog) {
        return RetrofitFactory.getApiService().getDownloadUrl(downloadMapper.contentBean.getContentId(),
                downloadMapper.sessionToken, downloadMapper.channelPartnerId,
                downloadMapper.multiProfileId, geog, DeviceUtils.getUniqueId());
    }
}
