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

import report.elk.client.data.bean.ElkReporter;

import io.reactivex.k;

import java.util.ArrayList;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import retrofit2.w.n;

public interface ApiService {

    @GET("v1/geog")
    k<GeogBean> getGeog(@Query("version") String version, @Query("bundleId") String bundleId);

    /**
     * The whole request goes in the body, so nothing from the bean appears in the URL or its query
     * string.
     */
    @POST("v1/hbouser/authenticateCustomerForOperator")
    k<LoginResp> authenticateCustomer(@Body AuthenticateCustomerRequest bean);

    /**
     * The arguments run sessionToken, multiProfileId, channelPartnerID. getWatchList and most
     * other methods put channelPartnerID second instead. All of these are plain Strings, so a
     * swapped argument still compiles and only shows up as a wrong request.
     */
    @GET("v1/hbouser/profile")
    k<ProfileResp> getProfile(@Query("sessionToken") String sessionToken,
                              @Query("multiProfileId") String multiProfileId,
                              @Query("channelPartnerID") String channelPartnerID);

    /**
     * 获取设备列表
     */
    @GET("v1/hbouser/device")
    k<DeviceListResp> getDeviceList(@Query("sessionToken") String sessionToken,
                                    @Query("cpCustomerID") String cpCustomerID,
                                    @Query("multiProfileId") String multiProfileId,
                                    @Query("channelPartnerID") String channelPartnerID);

    /**
     * 删除指定设备
     */
    @HTTP(method = "DELETE", path = "/v1/hbouser/device", hasBody = true)
    k<NormalResponse> deleteExceededDevice(@Body DeleteExceededDeviceRequest bean);

    /**
     * Only the territory is sent. Unlike most calls here, no session token, partner id or profile
     * goes with this request.
     */
    @GET("v1/classification")
    k<ClassificationResp> getClassification(@Query("territory") String territory);

    /**
     * 获取 watchList
     */
    @GET("v1/hbouser/watchlist")
    k<WatchListsResponse> getWatchList(@Query("sessionToken") String sessionToken,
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
    k<WatchListBean> addToWatchList(@Body WatchListBean watchListBean);

    /**
     * 更新 watchList
     *
     * @param id 需要更新的 watchList id
     */
    @n("v1/hbouser/watchlist/{id}")
    k<Response<Void>> updateWatchList(@Path("id") String id, @Body WatchListBean watchListBean);


    /**
     * 添加下载标记
     */
    @POST("v1/hbouser/userdownload")
    k<NormalResponse> addDownloadMark(@Body DownloadMarkBean markBean);

    /**
     * 查询下载列表
     */
    @GET("v1/hbouser/userdownload")
    k<DownloadTaskResponse> getDownloadTasks(@Query("sessionToken") String sessionToken,
                                             @Query("channelPartnerID") String channelPartnerID,
                                             @Query("multiProfileId") String multiProfileId,
                                             @Query("status") String status,
                                             @Query("territory") String territory,
                                             @Query("serialNo") String serialNo,
                                             @Query("lang") String lang);

    /**
     * 修改下载标记
     */
    @n("v1/hbouser/userdownload/{id}")
    k<NormalResponse> updateDownloadMark(@Path("id") String id, @Body DownloadMarkBean markBean);

    /**
     * 删除下载标记
     */
    @HTTP(method = "DELETE", path = "v1/hbouser/userdownload", hasBody = true)
    k<NormalResponse> deleteDownloadMark(@Body DownloadMarkBean markBean);

    /**
     * 查询 ContinueWatch
     */
    @GET("v1/continuewatch")
    k<ContinueWatchListResp> getContinueWatchList(@Query("sessionToken") String sessionToken,
                                                  @Query("channelPartnerID") String channelPartnerID,
                                                  @Query("multiProfileId") String multiProfileId,
                                                  @Query("territory") String territory,
                                                  @Query("contentId") String contentId,
                                                  @Query("lang") String lang);

    /**
     * 保存 ContinueWatch 状态
     */
    @POST("v1/continuewatch")
    k<NormalResponse> saveContinueWatch(@Body ContinueWatchRequest bean);

    /**
     * 更新 parentalControl
     */
    @n("v1/hbouser/parentalcontrol")
    k<UpdateParentalControlResp> updateParentalControl(@Body UpdateParentalControlRequest request);

    /**
     * 获取 parentalControl 详情
     */
    @GET("v1/hbouser/parentalcontrol")
    k<ParentalControlResp> getParentalControl(@Query("sessionToken") String sessionToken,
                                              @Query("channelPartnerID") String channelPartnerID,
                                              @Query("multiProfileId") String multiProfileId,
                                              @Query("territory") String territory);

    /**
     * 获取直播播放地址
     */
    @GET("v1/asset/liveplaybackurl")
    k<LiveResp.ResultsBean> getLivePlaybackUrl(@Query("territory") String territory,
                                               @Query("channelId") String channelId,
                                               @Query("sessionToken") String sessionToken,
                                               @Query("channelPartnerID") String channelPartnerID,
                                               @Query("lang") String lang);

    /**
     * 获取播放地址
     */
    @GET("v1/asset/playbackurl")
    k<PlaybackUrlBean> getPlaybackUrl(@Query("contentId") String contentId,
                                      @Query("territory") String territory,
                                      @Query("operatorId") String operatorId,
                                      @Query("sessionToken") String sessionToken,
                                      @Query("channelPartnerID") String channelPartnerID);

    /**
     * 获取离线下载地址
     */
    @GET("v1/asset/downloadurl")
    k<DownloadUrlRsp> getDownloadUrl(@Query("contentId") String contentId,
                                     @Query("sessionToken") String sessionToken,
                                     @Query("channelPartnerID") String channelPartnerID,
                                     @Query("operatorId") String operatorId,
                                     @Query("territory") String territory,
                                     @Query("serialNo") String serialNo);

    /**
     * 获取 audio 语言信息
     */
    @GET("v1/language/audioLanguageMap")
    k<ArrayList<LanguageMapBean>> getAudioLanguageMap();

    /**
     * 获取 Subtitle 语言信息
     */
    @GET("v1/language/subtitleLanguageMap")
    k<ArrayList<LanguageMapBean>> getSubtitleLanguageMap();

    /**
     * 获取 live 直播列表
     */
    @GET("v1/live")
    k<LiveResp> getLive(@Query("territory") String territory, @Query("lang") String lang);

    /**
     * 查询剧集信息
     *
     * @param id contentId
     */
    @GET("v1/tvseries")
    k<SeriesDetailResp> getSeriesDetail(@Query("contentId") String id,
                                        @Query("territory") String territory,
                                        @Query("header") String header,
                                        @Query("sessionToken") String sessionToken,
                                        @Query("channelPartnerID") String channelPartnerID,
                                        @Query("multiProfileId") String multiProfileId,
                                        @Query("lang") String lang);

    /**
     * Removal is a POST with the id as a path segment, not a DELETE. Because the result is wrapped
     * in Response<Void>, an error status is handed back as a Response rather than failing the
     * call. Callers must check isSuccessful() themselves, and no body is read.
     */
    @POST("v1/continuewatch/removeOne/{id}")
    k<Response<Void>> removeContinueWatch(@Path("id") String id,
                                                         @Query("sessionToken") String sessionToken,
                                                         @Query("channelPartnerID") String channelPartnerID,
                                                         @Query("multiProfileId") String multiProfileId);

    /**
     * 获取登陆用户信息与设置
     */
    @GET("v1/hbouser/profile/accountInfo")
    k<AccountInfoBean> getAccountInfo(
            @Query("sessionToken") String token,
            @Query("channelPartnerID") String channelPartnerType,
            @Query("multiProfileId") String profileId,
            @Query("lang") String lang
    );

    /**
     * 全局搜索
     */
    @GET("v1/allsearch?hidePromo=true")
    k<SearchResultBean> searchAll(@Query("contentId") String key,
                                  @Query("territory") String territory,
                                  @Query("lang") String lang);

    /**
     * 获取指定类型的内容详情
     */
    @GET("v1/{contentType}")
    k<ContentBean> getContent(@Path("contentType") String contentType,
                              @Query("contentId") String key,
                              @Query("territory") String territory,
                              @Query("sessionToken") String sessionToken,
                              @Query("channelPartnerID") String channelPartnerID,
                              @Query("multiProfileId") String multiProfileId,
                              @Query("lang") String lang);

    /**
     * 用于上报后台 post 接口
     *
     * @param  bean 上报数据
     */
    @POST
    k<String> postToUrl(@Url String url, @Body ElkReporter bean);
}
