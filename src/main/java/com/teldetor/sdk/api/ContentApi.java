/*
 * Wraps the REST service from RetrofitFactory.getApiService() as RxJava Observables. It covers
 * watch lists, continue-watch records, devices, profiles, content and series details, live
 * channels, parental control, classifications, language maps and download URLs. Most queries first
 * take the region from GeogModel.getInstance().getGeog() and flatMap it into the request, so the
 * call waits for that value. Audio and subtitle language lists are cached through HboSpUtils and
 * read back from the cache when their request fails. Offline playback reporting runs
 * buildPlayBackBean, the PlaybackMapper filter and TrackingMapper, which sends an ElkReport, posts
 * continue-watch, waits one second, refetches the continue-watch list and clears the per-download
 * flags in DbUtils.
 */
package com.teldetor.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.bean.NormalResponse;
import com.teldetor.sdk.bean.PlayBackBean;
import com.teldetor.sdk.bean.UserInfo;
import com.teldetor.sdk.bean.request.AuthenticateCustomerRequest;
import com.teldetor.sdk.bean.request.ContinueWatchRequest;
import com.teldetor.sdk.bean.request.DeleteExceededDeviceRequest;
import com.teldetor.sdk.bean.request.UpdateParentalControlRequest;
import com.teldetor.sdk.bean.response.AccountInfoBean;
import com.teldetor.sdk.bean.response.ClassificationResp;
import com.teldetor.sdk.bean.response.ContentBean;
import com.teldetor.sdk.bean.response.ContinueWatchItem;
import com.teldetor.sdk.bean.response.ContinueWatchListResp;
import com.teldetor.sdk.bean.response.DeviceListResp;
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
import com.teldetor.sdk.download.DbUtils;
import com.teldetor.sdk.download.DownloadTrackerModel;
import com.teldetor.sdk.greendao.DownloadTaskBean;
import com.teldetor.sdk.net.RetrofitFactory;
import com.teldetor.sdk.utils.ContentTypeUtils;
import com.teldetor.sdk.utils.DeviceUtils;
import com.teldetor.sdk.utils.GeogModel;
import com.teldetor.sdk.utils.HboSpUtils;
import com.teldetor.sdk.utils.NetworkUtil;
import com.teldetor.sdk.utils.TimeUtils;

import elk.tracking.sdk.core.bean.ElkEvent;
import elk.tracking.sdk.core.bean.ElkSession;
import elk.tracking.sdk.core.report.ElkReport;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Holds no fields of its own, so one instance can serve any caller; PlaybackMapper and
 * TrackingMapper are inner (non-static) classes so TrackingMapper can call
 * buildContinueWatchRequest and reportPlaybackProgress on the enclosing instance.
 */
public class ContentApi {

    /**
     * 添加/取消Watch List
     */
    public Observable<WatchListBean> saveWatchList(WatchListBean requestBean) {
        // The request bean is passed to the service as given; the caller fills in its status and
        // user fields.
        return RetrofitFactory.getApiService().saveWatchList(requestBean);
    }

    /**
     * 取消Watch List
     */
    public Observable<Response<Void>> removeWatchList(String sessionToken, String channelPartnerID, String multiProfileId,
                                      String contentId) {
        // The body always carries status "inactive" plus the user fields, while the content id is
        // passed as a separate first argument to deleteWatchList rather than set on the bean.
        WatchListBean requestBean = new WatchListBean();
        requestBean.setSessionToken(sessionToken);
        requestBean.setChannelPartnerID(channelPartnerID);
        requestBean.setMultiProfileId(multiProfileId);
        requestBean.setStatus("inactive");
        return RetrofitFactory.getApiService().deleteWatchList(contentId, requestBean);
    }

    /**
     * 获取Watch List列表
     */
    public Observable<WatchListsResponse> getWatchLists(final String sessionToken, final String channelPartnerID,
                                               final String multiProfileId, final String status) {
        // The region is resolved first and sent as the geog argument; the status filter is passed
        // through unchanged.
        return GeogModel.getInstance().getGeog().flatMap(new Function<String, ObservableSource<WatchListsResponse>>() {
            @Override
            public ObservableSource<WatchListsResponse> apply(String geog) {
                return RetrofitFactory.getApiService().getWatchLists(sessionToken, channelPartnerID, multiProfileId,
                        geog, status);
            }
        });
    }

    /**
     * 获取设备列表
     */
    public Observable<DeviceListResp> getDeviceList(String sessionToken, String channelPartnerID, String multiProfileId,
                                           String deviceId) {
        // Unlike the watch-list queries, this call sends no region, only the user fields and the
        // device id supplied by the caller.
        return RetrofitFactory.getApiService().getDeviceList(sessionToken, channelPartnerID, multiProfileId, deviceId);
    }

    /**
     * 获取language map
     */
    private Observable<ArrayList<LanguageMapBean>> loadAudioLanguages() {
        // Feeds both getLanguageMap and getDownloadUrl, so every successful call also refreshes
        // the "audio mapper" cache.
        return RetrofitFactory.getApiService().getAudioLanguageMap()
                .map(new Function<ArrayList<LanguageMapBean>, ArrayList<LanguageMapBean>>() {
                    @Override
                    public ArrayList<LanguageMapBean> apply(ArrayList<LanguageMapBean> languageMapBeanList)
                            throws Exception {
                        for (LanguageMapBean bean : languageMapBeanList) {
                            // Adds the prefix only to codes lacking it, e.g. "ENG" becomes
                            // "AUDIO_ENG" while "AUDIO_ENG" is left as is, so repeated loads never
                            // stack the prefix.
                            if (!bean.getCode().startsWith("AUDIO_")) {
                                bean.setCode("AUDIO_" + bean.getCode());
                            }
                        }
                        return languageMapBeanList;
                    }
                })
                .map(new Function<ArrayList<LanguageMapBean>, ArrayList<LanguageMapBean>>() {
                    @Override
                    public ArrayList<LanguageMapBean> apply(ArrayList<LanguageMapBean> languageMapBeanList)
                            throws Exception {
                        // Runs after the prefixing map, so the cache holds the normalized codes
                        // that onErrorReturn later hands back.
                        HboSpUtils.putObject("audio mapper", languageMapBeanList);
                        return languageMapBeanList;
                    }
                })
                .onErrorReturn(new Function<Throwable, ArrayList<LanguageMapBean>>() {
                    @Override
                    public ArrayList<LanguageMapBean> apply(Throwable throwable) throws Exception {
                        // Any failure of the request or the maps above is replaced by the last
                        // cached list; if getObject yields null, RxJava 2 rejects the null value
                        // and the stream still ends in an error.
                        return (ArrayList<LanguageMapBean>) HboSpUtils.getObject("audio mapper");
                    }
                })
                .subscribeOn(Schedulers.io());

    }

    /**
     * 发送continue watch至远端
     */
    public Observable<NormalResponse> sendContinueWatch(ContinueWatchRequest request) {
        return RetrofitFactory.getApiService().sendContinueWatch(request);
    }

    /**
     * 删除观看记录
     */
    public Observable<Response<Void>> removeContinueWatch(String sessionToken, String channelPartnerID,
                                          String multiProfileId, String contentId) {
        // Argument order differs from this method's signature: contentId comes first in the
        // service call.
        return RetrofitFactory.getApiService().removeContinueWatch(contentId, sessionToken, channelPartnerID, multiProfileId);
    }

    /**
     * Returns the continue-watch list for the resolved region with every "promo" entry removed and
     * the rest ordered newest update first; contentType and languageCode are passed through
     * unchanged.
     */
    public Observable<List<ContinueWatchItem>> getContinueWatchList(final String sessionToken, final String channelPartnerID,
                                                           final String multiProfileId, final String contentType, final String
                                                                   languageCode) {
        return GeogModel.getInstance().getGeog().flatMap(new Function<String, ObservableSource<List<ContinueWatchItem>>>() {
            @Override
            public ObservableSource<List<ContinueWatchItem>> apply(String geog) {
                return RetrofitFactory.getApiService().getContinueWatchList(sessionToken, channelPartnerID, multiProfileId, geog, contentType, languageCode)
                        .map(new Function<ContinueWatchListResp, List<ContinueWatchItem>>() {
                      @Override
                      public List<ContinueWatchItem> apply(ContinueWatchListResp resp) {
                          List<ContinueWatchItem> itemList = new ArrayList<>();
                          List<ContinueWatchItem> list = resp.getContinueWatchItems();
                          // A null item list yields an empty result rather than an error.
                          if (list != null) {
                              for (ContinueWatchItem item : list) {
                                  // Exact, case-sensitive match on "promo"; any other type is
                                  // kept.
                                  if (!item.getContentType().equals("promo")) {
                                      itemList.add(item);
                                  }
                              }
                          }
                          //排序
                          Collections.sort(itemList, new Comparator<ContinueWatchItem>() {
                              @Override
                              public int compare(ContinueWatchItem o1, ContinueWatchItem o2) {
                                  // Descending by updatedAt: comparing an item updated at 1000 ms
                                  // (o1) with one at 2000 ms (o2) gives 2000 - 1000 = 1000 > 0, so
                                  // the newer item sorts first.
                                  return (int) (TimeUtils.getStartLong(o2.getUpdatedAt()) - TimeUtils.getStartLong(o1.getUpdatedAt()));
                              }
                          });
                          return itemList;
                      }
                  });
            }
        });
    }

    /**
     * 获取profile信息
     */
    public Observable<ProfileResp> getProfile(final String sessionToken, final String operatorId, final String channelPartnerId) {
        // doOnNext stores the user before subscribers receive the profile, so code that reads
        // "user_bean" from its onNext sees the new session.
        return RetrofitFactory.getApiService().getProfile(sessionToken, operatorId, channelPartnerId)
                .doOnNext(new Consumer<ProfileResp>() {
                    @Override
                    public void accept(ProfileResp resp) {
                        saveUserInfo(sessionToken, channelPartnerId, resp);
                    }
                });
    }

    /**
     * 查询account信息
     */
    public Observable<AccountInfoBean> getAccountInfo(String sessionToken, String channelPartnerId, String multiProfileId, String contentTypes) {
        // contentTypes is forwarded as given; no region is resolved for this call.
        return RetrofitFactory.getApiService().getAccountInfo(sessionToken, channelPartnerId, multiProfileId, contentTypes);
    }

    /**
     * 搜索影片
     */
    public Observable<SearchResultBean> searchTitles(String sessionToken, String channelPartnerID) {
        return GeogModel.getInstance().getGeog().flatMap(new Function<String, ObservableSource<SearchResultBean>>() {
            @Override
            public ObservableSource<SearchResultBean> apply(String geog) {
                // The region fills the second argument, between the session token and the channel
                // partner id.
                return RetrofitFactory.getApiService().searchTitles(sessionToken, geog, channelPartnerID);
            }
        });
    }

    /**
     * 登录到HBO服务器
     */
    public Observable<LoginResp> login(final String channelPartnerId, final String operatorJWT) {
        // Device details come from android.os.Build and DeviceUtils.getUniqueId(), the same id
        // DeviceUrlMapper later sends when requesting a download URL.
        AuthenticateCustomerRequest login = new AuthenticateCustomerRequest();
        login.setChannelPartnerID(channelPartnerId);
        login.setOperatorJWT(operatorJWT);

        AuthenticateCustomerRequest.DeviceDetailsBean deviceDetails = new AuthenticateCustomerRequest.DeviceDetailsBean();
        deviceDetails.setDeviceName(android.os.Build.DEVICE);
        deviceDetails.setDeviceType("Android");
        deviceDetails.setModelNo(android.os.Build.MODEL);
        deviceDetails.setSerialNo(DeviceUtils.getUniqueId());

        login.setDeviceDetails(deviceDetails);

        return RetrofitFactory.getApiService().login(login);
    }

    /**
     * 获取播放地址
     */
    public Observable<PlaybackUrlBean> getPlaybackUrl(final String sessionToken, final String channelPartnerID,
                                             final String multiProfileId, final String contentId) {
        return GeogModel.getInstance().getGeog().flatMap(new Function<String, ObservableSource<PlaybackUrlBean>>() {
            @Override
            public ObservableSource<PlaybackUrlBean> apply(String geog) {
                // The region is inserted between the session token and the channel partner id in
                // the service call.
                return RetrofitFactory.getApiService().getPlaybackUrl(sessionToken, geog, channelPartnerID, multiProfileId, contentId);
            }
        });
    }



    /**
     * 获取内容详情
     */
    public Observable<ContentBean> getContentDetail(final String sessionToken, final String channelPartnerID,
                                           final String multiProfileId, final String contentId, final String contentType) {
        return GeogModel.getInstance().getGeog().flatMap(new Function<String, ObservableSource<ContentBean>>() {
            @Override
            public ObservableSource<ContentBean> apply(String geog) {
                // The content type goes through ContentTypeUtils.transform before being sent, and
                // the language is the global HboSdk.language rather than a parameter.
                return RetrofitFactory.getApiService().getContentDetail(ContentTypeUtils.transform(contentType), sessionToken, geog, channelPartnerID,
                        multiProfileId, contentId, HboSdk.language);
            }
        });
    }

    /**
     * 获取Series详情
     */
    public Observable<SeriesDetailResp> getSeriesDetail(final String sessionToken, final String channelPartnerID,
                                               final String multiProfileId, final String contentId, final String contentType,
                                               final String language) {
        return GeogModel.getInstance().getGeog().flatMap(new Function<String, ObservableSource<SeriesDetailResp>>() {
            @Override
            public ObservableSource<SeriesDetailResp> apply(String geog) {
                // Unlike getContentDetail, the content type is sent untransformed and the language
                // is taken from the caller.
                return RetrofitFactory.getApiService().getSeriesDetail(sessionToken, geog, channelPartnerID,
                        multiProfileId, contentId, contentType, language);
            }
        });
    }


    /**
     * 获取直播频道内容信息
     */
    public Observable<LiveResp> getLiveChannel(final String sessionToken) {
        return GeogModel.getInstance().getGeog().flatMap(new Function<String, ObservableSource<LiveResp>>() {
            @Override
            public ObservableSource<LiveResp> apply(String geog) {
                // Only the region and session token are sent; no profile or channel partner
                // fields.
                return RetrofitFactory.getApiService().getLiveChannel(geog, sessionToken);
            }
        });
    }

    /**
     * 提交父母监管评级
     */
    public Observable<UpdateParentalControlResp> updateParentalControl(UpdateParentalControlRequest request) {
        return RetrofitFactory.getApiService().updateParentalControl(request);
    }

    /**
     * 获取父母监管评级列表
     */
    public Observable<ParentalControlResp> getParentalControl(final String sessionToken, final String channelPartnerID,
                                                     final String multiProfileId) {
        // The region is appended as the last argument after the user fields.
        return GeogModel.getInstance().getGeog().flatMap(new Function<String, Observable<ParentalControlResp>>() {
            @Override
            public Observable<ParentalControlResp> apply(String geog) {
                return RetrofitFactory.getApiService().getParentalControl(sessionToken, channelPartnerID, multiProfileId, geog);
            }
        });
    }

    /**
     * 获取直播内容
     *
     * @param sessionToken     用户信息
     * @param channelPartnerID 用户信息
     * @param multiProfileId   用户信息
     * @param channelEpgID     频道ID
     * @return LiveResp.ResultsBean
     */
    public Observable<LiveResp.ResultsBean> getLiveChannelResults(final String sessionToken, final String channelPartnerID,
                                                         final String multiProfileId, final String channelEpgID) {
        return GeogModel.getInstance().getGeog().flatMap(new Function<String, Observable<LiveResp.ResultsBean>>() {
            @Override
            public Observable<LiveResp.ResultsBean> apply(String geog) {
                // Fetches a single channel's results by its EPG id, with the region as the first
                // argument.
                return RetrofitFactory.getApiService().getLiveChannelResults(geog, sessionToken, channelPartnerID, multiProfileId, channelEpgID);
            }
        });
    }

    /**
     * 获取classification配置
     */
    public Observable<ClassificationResp> getClassifications() {
        return GeogModel.getInstance().getGeog().flatMap(new Function<String, ObservableSource<ClassificationResp>>() {
            @Override
            public ObservableSource<ClassificationResp> apply(String geog) {
                // Needs no user fields; the region alone selects the classification set.
                return RetrofitFactory.getApiService().getClassifications(geog);
            }
        });
    }


    /**
     * Follows the same cache-and-fallback pattern as loadAudioLanguages under the key "subtitle
     * mapper", but codes are stored exactly as returned, with no prefix added.
     */
    private Observable<ArrayList<LanguageMapBean>> loadSubtitleLanguages() {
        return RetrofitFactory.getApiService().getSubtitleLanguageMap()
                .map(new Function<ArrayList<LanguageMapBean>, ArrayList<LanguageMapBean>>() {
                    @Override
                    public ArrayList<LanguageMapBean> apply(ArrayList<LanguageMapBean> languageMapBeanList)
                            throws Exception {
                        HboSpUtils.putObject("subtitle mapper", languageMapBeanList);
                        return languageMapBeanList;
                    }
                })
                .onErrorReturn(new Function<Throwable, ArrayList<LanguageMapBean>>() {
                    @Override
                    public ArrayList<LanguageMapBean> apply(Throwable throwable) throws Exception {
                        return (ArrayList<LanguageMapBean>) HboSpUtils.getObject("subtitle mapper");
                    }
                })
                .subscribeOn(Schedulers.io());

    }

    public Observable<Map<Integer, List<LanguageMapBean>>> getLanguageMap() {
        // zip pairs one list from each source, so the map is emitted only after both loads have
        // produced a value from the network or the cache; if either still ends in an error, zip
        // errors and no map is emitted.
        return Observable.zip(loadAudioLanguages(), loadSubtitleLanguages(),
                (mapBeanList1, mapBeanList2) -> {
                    // 1: 音轨, 2: 字幕
                    Map<Integer, List<LanguageMapBean>> map = new HashMap<>();
                    map.put(1, mapBeanList1);

                    map.put(2, mapBeanList2);

                    return map;
                });
    }

    public Observable<String> reportPlaybackProgress(final Context context, final UserInfo user,
                                            final DownloadTaskBean bean, final ContinueWatchRequest request) {
        // The watch status is set to null on the request before sendPlayTracking posts it.
        request.setWatchStatus(null);
        return sendPlayTracking(context, user, bean, request)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        // After a successful report, every download task for this content id whose
                        // needSendContinueWatch flag is set has it cleared and saved, so the same
                        // progress is not flagged again; tasks already clear are not rewritten.
                        List<DownloadTaskBean> tasks = DbUtils.findAllDownloadTasksByContentId(request.getContentId());
                        for (DownloadTaskBean task : tasks) {
                            if (task.getNeedSendContinueWatch()) {
                                task.setNeedSendContinueWatch(false);
                                DbUtils.updateDownloadTask(task);
                            }
                        }
                    }
                });
    }

    public Observable<String> reportOfflinePlayback(final DownloadTaskBean bean) {
        // Uses the user stored by saveUserInfo; if none is stored, PlaybackMapper drops the bean
        // and the returned Observable completes without emitting.
        final UserInfo user = (UserInfo) HboSpUtils.getObject("user_bean");
        // Filtering happens before TrackingMapper, so no report or continue-watch request is built
        // when offline, when no user is stored, for live content or for promos.
        return buildPlayBackBean(bean).filter(new PlaybackMapper(user))
                .flatMap(new TrackingMapper(user, bean));
    }

    //获取下载地址
    public Observable<DownloadUrlRsp> getDownloadUrl(ContentBean contentBean, final String sessionToken, final String channelPartnerId, final String multiProfileId) {
        // Loads audio languages first, which refreshes the "audio mapper" cache, then
        // DownloadUrlMapper resolves the region and DeviceUrlMapper requests the URL with the
        // device's unique id.
        return loadAudioLanguages().flatMap(new DownloadUrlMapper(this, contentBean, sessionToken, channelPartnerId, multiProfileId));
    }

    /**
     * Copies an offline download task into a PlayBackBean flagged as offline and not free, titled
     * with the "ENG" episode title; a missing metadata bean yields advisory theme 0 and an empty
     * secondary genre.
     */
    private Observable<PlayBackBean> buildPlayBackBean(DownloadTaskBean bean) {
        PlayBackBean playBackBean = new PlayBackBean();
        playBackBean.setSeriesId(bean.getSeriesContentId());
        playBackBean.setAdvisoryTheme(bean.getMetadataBean() == null ? 0 : bean.getMetadataBean().getAdvisoryTheme());
        playBackBean.setTitle(bean.getEpisodeTitle("ENG"));
        // Values are in milliseconds, as TrackingMapper's 30 * 1000 threshold and
        // sendPlayTracking's division by 1000 rely on.
        playBackBean.setPositionAndDuration(bean.getLastContinueWatchTime(), bean.getDuration());
        playBackBean.setContentId(bean.getContentId());
        playBackBean.setType(bean.getContentType());
        playBackBean.setGenre(bean.getGenre());
        playBackBean.setUrl(bean.getUrl());
        playBackBean.setLicenseLink(bean.getLicenseLink());
        playBackBean.setAdvisoryImage(bean.getAdvisoryImage());
        playBackBean.setThumbnail(bean.getThumbnail());
        playBackBean.setRating(bean.getRating());
        playBackBean.setOnline(false);
        playBackBean.setFree(false);
        playBackBean.setEpisodeNumber(0);
        playBackBean.setSeason(bean.getSeriesNumber());
        playBackBean.setSecondaryGenre(bean.getMetadataBean() == null ? "" : bean.getMetadataBean().getGenreSecondary());
        // A bean counts as a trailer only for content type "promo"; such beans are then dropped by
        // PlaybackMapper.
        playBackBean.setTrailer("promo".equals(bean.getContentType()));
        playBackBean.setSeason(bean.getSeasonNumber());
        playBackBean.setEpisodeNumber(bean.getEpisodeNumber());
        // Wrapped in Observable.just so it can enter the filter and flatMap chain of
        // reportOfflinePlayback.
        return Observable.just(playBackBean);
    }

    //删除超出设备数限制的设备
    public Observable<NormalResponse> deleteExceededDevice(DeleteExceededDeviceRequest request) {
        return RetrofitFactory.getApiService().deleteExceededDevice(request);
    }

    //保存登陆信息
    private static void saveUserInfo(String sessionToken, String channelPartnerId, ProfileResp resp) {
        UserInfo userInfo = new UserInfo();
        userInfo.setSessionToken(sessionToken);
        userInfo.setChannelPartnerID(channelPartnerId);
        userInfo.setTerritory(GeogModel.mTerritory);
        userInfo.setUserID(resp.getContactMessage().getEmail());
        userInfo.setOperatorID(channelPartnerId);
        userInfo.setSpAccountID(resp.getSpAccountID());
        HboSpUtils.putObject("user_bean", userInfo);
        // Runs after the store, so anything the download agency reads from "user_bean" during
        // rebuildExpired sees the new session.
        HboSdk.getDownloadApplicationInitiator().getDownloadAgency().rebuildExpired();
    }

    //发送播放记录至远端
    private Observable<String> sendPlayTracking(Context context, UserInfo user, final DownloadTaskBean bean, final ContinueWatchRequest request) {
        // If filling the session throws, e.g. when user is null, session stays null and the
        // ElkReport is sent without a session instead of failing here.
        ElkSession session = null;
        try {
            session = new ElkSession();
            session.setSessionToken(user.getSessionToken());
            session.setUserId(user.getUserID());
            session.setSpAccountId(user.getSpAccountID());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ElkEvent event = new ElkEvent();
        event.setContentType(bean.getContentType());
        event.setContentId(bean.getContentId());
        event.setUrl(bean.getUrl());
        event.setState("Playing");
        event.setOnline(false);
        event.setLive(false);
        // Position and duration are converted from milliseconds to seconds for the event.
        event.setPosition(bean.getLastContinueWatchTime() / 1000);
        event.setDuration(bean.getDuration() / 1000);

        ElkReport reporter = new ElkReport(context);
        reporter.setEvent(event);
        // The report timestamp is the task's stored send time, not the current time.
        reporter.setTimestamp(bean.getSendContinueWatchTimeUtc());
        ElkSession finalSession = session;
        // Steps run in sequence: send the ElkReport to HboSdk.getElkDomain(), post the
        // continue-watch request, wait one second, then refetch the continue-watch list; each
        // starts only after the previous one emits, so any failure ends the chain and the flag
        // clearing in reportPlaybackProgress does not run.
        return GeogModel.getInstance().getGeog()
                .flatMap(new Function<String, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(String geog) {
                        ElkSession elkSession = finalSession;
                        if (elkSession != null) {
                            // The region is only known inside the stream, so the session receives
                            // its geog here just before it is attached to the reporter.
                            elkSession.setGeog(geog);
                            reporter.setSession(finalSession);
                        }
                        return RetrofitFactory.getApiService().sendElkReport(HboSdk.getElkDomain(), reporter);
                    }
                })
                .flatMap(new Function<String, ObservableSource<NormalResponse>>() {
                    @Override
                    public ObservableSource<NormalResponse> apply(String s) {
                        return sendContinueWatch(request);
                    }
                })
                .delay(1, TimeUnit.SECONDS)
                .flatMap(new Function<NormalResponse, ObservableSource<String>>() {
                    @Override
                    public ObservableSource<String> apply(NormalResponse response) {
                        // Only the arrival of the refetched list matters: its items are not read,
                        // the play-now value for this content is reset to 0 and "success" is
                        // emitted.
                        return getContinueWatchList(user.getSessionToken(), user.getChannelPartnerID(), "0", bean.getContentId(), "en")
                                .subscribeOn(Schedulers.io())
                                .map(new Function<List<ContinueWatchItem>, String>() {
                                    @Override
                                    public String apply(List<ContinueWatchItem> continueWatchItems) {
                                        (new DownloadTrackerModel()).setPlayNow(bean.getContentId(), 0L);
                                        return "success";
                                    }
                                });
                    }
                });
    }

    /**
     * The profile id is always "0"; tvseriesId is set only when the series id is non-empty, so a
     * null or empty id leaves the field unset.
     */
    private ContinueWatchRequest buildContinueWatchRequest(UserInfo user, PlayBackBean playBackBean, String resumeTime,
                                                           String status, String sessionToken) {
        ContinueWatchRequest request = new ContinueWatchRequest();
        request.setContentId(playBackBean.getContentId());
        request.setContentType(ContentTypeUtils.transform(playBackBean.getType()));
        request.setMultiProfileId("0");
        request.setResumeTime(resumeTime);
        request.setSessionToken(sessionToken);
        request.setChannelPartnerID(user.getChannelPartnerID());
        request.setWatchStatus(status);
        String tvseriesId = playBackBean.getSeriesId();
        if (!TextUtils.isEmpty(tvseriesId)) {
            request.setTvseriesId(tvseriesId);
        }
        return request;
    }

    /**
     * Passes a bean only when the network is available, a user is stored, the bean is not live and
     * its type is not "promo"; the checks short-circuit left to right, so a failed network check
     * skips the rest.
     */
    private class PlaybackMapper implements Predicate<PlayBackBean> {
        private final UserInfo user;

        PlaybackMapper(UserInfo user) {
            this.user = user;
        }

        @Override
        public boolean test(PlayBackBean playBackBean) {
            return NetworkUtil.isNetWorkAvailable(HboSdk.getContext())
                    && user != null && !playBackBean.isHboLive() && !playBackBean.getType().equals("promo");
        }
    }

    /**
     * Turns a filtered offline PlayBackBean into a continue-watch request plus tracking report,
     * using the stored user's session token.
     */
    private class TrackingMapper implements Function<PlayBackBean, ObservableSource<String>> {
        private final UserInfo user;
        private final DownloadTaskBean bean;

        public TrackingMapper(UserInfo user, DownloadTaskBean bean) {
            this.user = user;
            this.bean = bean;
        }

        @Override
        public ObservableSource<String> apply(PlayBackBean playBackBean) {
            String status;
            // 判断是否已经完成
            if ((playBackBean.getDuration() - playBackBean.getLastContinueWatchTime()) <= (30 * 1000)) {
                playBackBean.setLastContinueWatchTime(playBackBean.getDuration());
                status = "complete";
            } else {
                status = "incomplete";
            }

            ContinueWatchRequest request = buildContinueWatchRequest(user, playBackBean,
                    TimeUtils.parseToResumeTime(playBackBean.getLastContinueWatchTime()), status, user.getSessionToken());
            // The reporting chain is subscribed on io and its "success" value is delivered on the
            // Android main thread.
            return reportPlaybackProgress(HboSdk.getContext(), user, bean, request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }
}
