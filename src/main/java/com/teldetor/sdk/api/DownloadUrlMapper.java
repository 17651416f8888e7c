/*
 * Second step of ContentApi.getDownloadUrl: runs once the audio language list arrives, resolves
 * the region through GeogModel and hands it to DeviceUrlMapper, which reads this object's fields
 * to build the request.
 */
package com.teldetor.sdk.api;

import com.teldetor.sdk.bean.response.ContentBean;
import com.teldetor.sdk.bean.response.DownloadUrlRsp;
import com.teldetor.sdk.bean.response.LanguageMapBean;
import com.teldetor.sdk.utils.GeogModel;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;

class DownloadUrlMapper implements Function<List<LanguageMapBean>, ObservableSource<DownloadUrlRsp>> {
    /**
     * Package-visible and fixed at construction so DeviceUrlMapper can read them when the region
     * arrives.
     */
    final ContentBean contentBean;
    final String sessionToken;
    final String channelPartnerId;
    final String multiProfileId;

    DownloadUrlMapper(ContentApi api, ContentBean contentBean, final String sessionToken, final String channelPartnerId, final String multiProfileId) {
        this.contentBean = contentBean;
        this.sessionToken = sessionToken;
        this.channelPartnerId = channelPartnerId;
        this.multiProfileId = multiProfileId;
    }

    @Override
    public ObservableSource<DownloadUrlRsp> apply(List<LanguageMapBean> languageMapBeen) {
        return GeogModel.getInstance().getGeog().flatMap(new DeviceUrlMapper(this));
    }
}
