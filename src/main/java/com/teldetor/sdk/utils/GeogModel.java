/*
 * Fetches the user's territory once and caches it in a static field. getGeog returns the cached
 * value at once when it is non-empty. Otherwise it calls the geography endpoint, and both map
 * steps write the response's territory into mTerritory, so later calls skip the network. The class
 * is a lazily created singleton whose only instance state is the isDebug flag.
 */
package com.teldetor.sdk.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.teldetor.sdk.bean.GeogBean;
import com.teldetor.sdk.net.RetrofitFactory;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public class GeogModel {
    /**
     * Public and static, so any code can read or overwrite the cache; setting it to null or empty
     * makes the next getGeog fetch again.
     */
    public static String mTerritory;
    private static GeogModel mGeogModel;
    public boolean isDebug = true;


    private GeogModel() {

    }


    private static String storeTerritoryName(GeogBean geogBean) {
        mTerritory = geogBean.getTerritory();
        return mTerritory;
    }

    private static GeogBean storeTerritoryBean(GeogBean geogBean) {
        mTerritory = geogBean.getTerritory();
        return geogBean;
    }


    private Observable<GeogBean> getGeogBean() {

        return RetrofitFactory
                .getApiService()
                .getGeogBean("1.0.55", "com.teldetor.sdk")
                .map(new Function<GeogBean, GeogBean>() {
                    @Override
                    public GeogBean apply(@NonNull GeogBean geogBean) throws Exception {
                        return storeTerritoryBean(geogBean);
                    }
                });
    }

    public static GeogModel getInstance() {
        if (mGeogModel == null) {
            mGeogModel = new GeogModel();
        }
        return mGeogModel;
    }

    public Observable<String> getGeog() {
        // If responses carry no territory, mTerritory stays empty and every call goes back to the
        // network.
        if (TextUtils.isEmpty(mTerritory)) {
            return getGeogBean().map(new Function<GeogBean, String>() {
                @Override
                public String apply(@NonNull GeogBean geogBean) throws Exception {
                    return storeTerritoryName(geogBean);
                }
            });
        } else {
            return Observable.just(mTerritory);
        }
    }
}
