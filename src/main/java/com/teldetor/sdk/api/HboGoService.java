/*
 * Declares the HTTP endpoints of a video service backend as a Retrofit interface, so Retrofit
 * builds the implementation and each method turns its annotated arguments into one request. Every
 * method returns an RxJava Observable, so nothing is sent until a subscriber arrives. Calls fall
 * into two groups: user-scoped ones that repeat the sessionToken, channelPartnerID and
 * multiProfileId query values, and catalog ones that mostly take territory or lang. Body types are
 * serialized by whatever converter the Retrofit instance is built with, and relative paths are
 * resolved against its base URL.
 */
package com.teldetor.sdk.api;

import com.teldetor.sdk.bean.GeogBean;
import com.teldetor.sdk.bean.NormalResponse;
import com.teldetor.sdk.bean.request.AuthenticateCustomerRequest;
import com.teldetor.sdk.bean.request.ContinueWatchRequest;
import com.teldetor.sdk.bean.request.DeleteExceededDeviceRequest;
import com.teldetor.sdk.bean.request.DownloadMarkBean;
import com.teldetor.sdk.bean.request.UpdateParentalControlRequest;
import com.teldetor.sdk.bean.response.AccountInfoBean;
import com.teldetor.sdk.bean.response.ClassificationResp;
import com.teldetor.sdk.bean.response.ContentBean;
import com.teldetor.sdk.bean.response.ContinueWatchListResp;
import com.teldetor.sdk.bean.response.DeviceListResp;
import com.teldetor.sdk.bean.response.DownloadTaskResponse;
import com.teldetor.sdk.bean.response.DownloadUrlRsp;
import com.teldetor.sdk.bean.response.LanguageMapBean;
import com.teldetor.sdk.bean.response.LiveResp;
import com.teldetor.sdk.bean.response.LoginResp;
import com.teldetor.sdk.bean.response.ParentalControlResp;
import com.teldetor.sdk.bean.response.PlaybackUrlBean;
import com.teldetor.sdk.bean.response.ProfileResp;
import com.teldetor.sdk.bean.response.SearchResultBean;
import com.teldetor.sdk.bean.response.SeriesDetailResp;
import com.teldetor.sdk.bean.response.UpdateParentalControlResp;
import com.teldetor.sdk.bean.response.WatchListBean;
import com.teldetor.sdk.bean.response.WatchListsResponse;

import elk.tracking.sdk.core.report.ElkReport;

import io.reactivex.Observable;

import java.util.ArrayList;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface HboGoService {

    @GET("v1/geog")
    Observable<GeogBean> getGeogBean(@Query("version") String version, @Query("bundleId") String bundleId);

    /**
     * Posts the whole AuthenticateCustomerRequest as the JSON or other converter-encoded body and
     * emits one LoginResp. With the standard RxJava adapter, a non-2xx status reaches the
     * subscriber as an HttpException error rather than as an item. A network failure is also
     * delivered through onError. Callers must handle onError to see a failed login.
     */
    @POST("v1/hbouser/authenticateCustomerForOperator")
    Observable<LoginResp> login(@Body AuthenticateCustomerRequest bean);

    /**
     * Reads the profile for one session. Query values are appended in parameter order, so a call
     * with token "t", profile "p" and partner "c" becomes
     * v1/hbouser/profile?sessionToken=t&multiProfileId=p&channelPartnerID=c. The parameter names
     * in the query string are case-sensitive exactly as written in the annotations. For example,
     * channelPartnerID ends in capital "ID" while cpCustomerID and multiProfileId differ, so
     * renaming an annotation changes what the server receives.
     */
    @GET("v1/hbouser/profile")
    Observable<ProfileResp> getProfile(@Query("sessionToken") String sessionToken,
                              @Query("multiProfileId") String multiProfileId,
                              @Query("channelPartnerID") String channelPartnerID);

    /**
     * 获取设备列表
     */
    @GET("v1/hbouser/device")
    Observable<DeviceListResp> getDeviceList(@Query("sessionToken") String sessionToken,
                                    @Query("cpCustomerID") String cpCustomerID,
                                    @Query("multiProfileId") String multiProfileId,
                                    @Query("channelPartnerID") String channelPartnerID);

    /**
     * 删除指定设备
     */
    @HTTP(method = "DELETE", path = "/v1/hbouser/device", hasBody = true)
    Observable<NormalResponse> deleteExceededDevice(@Body DeleteExceededDeviceRequest bean);

    /**
     * Takes only a territory and no session token, unlike the user-scoped calls. The result
     * therefore depends only on the territory string passed in.
     */
    @GET("v1/classification")
    Observable<ClassificationResp> getClassifications(@Query("territory") String territory);

    /**
     * 获取 watchList
     */
    @GET("v1/hbouser/watchlist")
    Observable<WatchListsResponse> getWatchLists(@Query("sessionToken") String sessionToken,
                                       @Query("channelPartnerID") String channelPartnerID,
                                       @Query("multiProfileId") String multiProfileId,
                                       @Query("territory") String territory,
                                       @Query("lang") String lang);

    /**
     * 添加 watchList
     *
     * @return 返回添加后的 watchList 对象
     */
    @POST("v1/hbouser/watchlist")
    Observable<WatchListBean> saveWatchList(@Body WatchListBean watchListBean);

    /**
     * 更新 watchList
     *
     * @param id 需要更新的 watchList id
     */
    @PUT("v1/hbouser/watchlist/{id}")
    Observable<Response<Void>> deleteWatchList(@Path("id") String id, @Body WatchListBean watchListBean);


    /**
     * 添加下载标记
     */
    @POST("v1/hbouser/userdownload")
    Observable<NormalResponse> addDownload(@Body DownloadMarkBean markBean);

    /**
     * 查询下载列表
     */
    @GET("v1/hbouser/userdownload")
    Observable<DownloadTaskResponse> listDownloads(@Query("sessionToken") String sessionToken,
                                             @Query("channelPartnerID") String channelPartnerID,
                                             @Query("multiProfileId") String multiProfileId,
                                             @Query("status") String status,
                                             @Query("territory") String territory,
                                             @Query("serialNo") String serialNo,
                                             @Query("lang") String lang);

    /**
     * 修改下载标记
     */
    @PUT("v1/hbouser/userdownload/{id}")
    Observable<NormalResponse> updateDownload(@Path("id") String id, @Body DownloadMarkBean markBean);

    /**
     * 删除下载标记
     */
    @HTTP(method = "DELETE", path = "v1/hbouser/userdownload", hasBody = true)
    Observable<NormalResponse> deleteDownload(@Body DownloadMarkBean markBean);

    /**
     * 查询 ContinueWatch
     */
    @GET("v1/continuewatch")
    Observable<ContinueWatchListResp> getContinueWatchList(@Query("sessionToken") String sessionToken,
                                                  @Query("channelPartnerID") String channelPartnerID,
                                                  @Query("multiProfileId") String multiProfileId,
                                                  @Query("territory") String territory,
                                                  @Query("contentId") String contentId,
                                                  @Query("lang") String lang);

    /**
     * 保存 ContinueWatch 状态
     */
    @POST("v1/continuewatch")
    Observable<NormalResponse> sendContinueWatch(@Body ContinueWatchRequest bean);

    /**
     * 更新 parentalControl
     */
    @PUT("v1/hbouser/parentalcontrol")
    Observable<UpdateParentalControlResp> updateParentalControl(@Body UpdateParentalControlRequest request);

    /**
     * 获取 parentalControl 详情
     */
    @GET("v1/hbouser/parentalcontrol")
    Observable<ParentalControlResp> getParentalControl(@Query("sessionToken") String sessionToken,
                                              @Query("channelPartnerID") String channelPartnerID,
                                              @Query("multiProfileId") String multiProfileId,
                                              @Query("territory") String territory);

    /**
     * 获取直播播放地址
     */
    @GET("v1/asset/liveplaybackurl")
    Observable<LiveResp.ResultsBean> getLiveChannelResults(@Query("territory") String territory,
                                                           @Query("sessionToken") String sessionToken,
                                                           @Query("channelPartnerID") String channelPartnerID,
                                                           @Query("multiProfileId") String multiProfileId,
                                                           @Query("channelId") String channelId);

    /**
     * 获取播放地址
     */
    @GET("v1/asset/playbackurl")
    Observable<PlaybackUrlBean> getPlaybackUrl(@Query("sessionToken") String sessionToken,
                                               @Query("territory") String territory,
                                               @Query("channelPartnerID") String channelPartnerID,
                                               @Query("multiProfileId") String multiProfileId,
                                               @Query("contentId") String contentId);

    /**
     * 获取离线下载地址
     */
    @GET("v1/asset/downloadurl")
    Observable<DownloadUrlRsp> getDownloadUrl(@Query("contentId") String contentId,
                                     @Query("sessionToken") String sessionToken,
                                     @Query("channelPartnerID") String channelPartnerID,
                                     @Query("operatorId") String operatorId,
                                     @Query("territory") String territory,
                                     @Query("serialNo") String serialNo);

    /**
     * 获取 audio 语言信息
     */
    @GET("v1/language/audioLanguageMap")
    Observable<ArrayList<LanguageMapBean>> getAudioLanguageMap();

    /**
     * 获取 Subtitle 语言信息
     */
    @GET("v1/language/subtitleLanguageMap")
    Observable<ArrayList<LanguageMapBean>> getSubtitleLanguageMap();

    /**
     * 获取 live 直播列表
     */
    @GET("v1/live")
    Observable<LiveResp> getLiveChannel(@Query("territory") String territory, @Query("sessionToken") String sessionToken);

    /**
     * 查询剧集信息
     *
     * @param id contentId
     */
    @GET("v1/tvseries")
    Observable<SeriesDetailResp> getSeriesDetail(@Query("sessionToken") String sessionToken,
                                                 @Query("territory") String territory,
                                                 @Query("channelPartnerID") String channelPartnerID,
                                                 @Query("multiProfileId") String multiProfileId,
                                                 @Query("contentId") String id,
                                                 @Query("header") String header,
                                                 @Query("lang") String lang);

    /**
     * Posts with an empty body and carries the session values as query parameters; the id is
     * URL-encoded into the path by default, so an id such as "a/b" is sent as "a%2Fb" and stays
     * one path segment. Returning Response<Void> means the adapter emits the response even for a
     * non-2xx status instead of raising an error. The caller must therefore check isSuccessful()
     * or code() itself. Any response body is not read into the Void type. deleteWatchList uses the
     * same Response<Void> return type, so the same status check applies there.
     */
    @POST("v1/continuewatch/removeOne/{id}")
    Observable<Response<Void>> removeContinueWatch(@Path("id") String id,
                                                   @Query("sessionToken") String sessionToken,
                                                   @Query("channelPartnerID") String channelPartnerID,
                                                   @Query("multiProfileId") String multiProfileId);

    /**
     * 获取登陆用户信息与设置
     */
    @GET("v1/hbouser/profile/accountInfo")
    Observable<AccountInfoBean> getAccountInfo(
            @Query("sessionToken") String token,
            @Query("channelPartnerID") String channelPartnerType,
            @Query("multiProfileId") String profileId,
            @Query("lang") String lang
    );

    /**
     * 全局搜索
     */
    @GET("v1/allsearch?hidePromo=true")
    Observable<SearchResultBean> searchTitles(@Query("multiProfileId") String multiProfileId,
                                              @Query("territory") String territory,
                                              @Query("contentId") String key);

    /**
     * 获取指定类型的内容详情
     */
    @GET("v1/{contentType}")
    Observable<ContentBean> getContentDetail(@Path("contentType") String contentType,
                                             @Query("sessionToken") String sessionToken,
                                             @Query("territory") String territory,
                                             @Query("channelPartnerID") String channelPartnerID,
                                             @Query("multiProfileId") String multiProfileId,
                                             @Query("contentId") String key,
                                             @Query("lang") String lang);

    /**
     * 用于上报后台 post 接口
     *
     * @param  bean 上报数据
     */
    @POST
    Observable<String> sendElkReport(@Url String url, @Body ElkReport bean);
}
