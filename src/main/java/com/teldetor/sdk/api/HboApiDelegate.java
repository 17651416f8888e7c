/*
 * Declares the SDK's network-facing operations as abstract methods, each of which hands its result
 * to an OnRespListener typed by the response bean instead of returning it. Most calls take a
 * session token, a profile id and a country or region code, but in different orders per method, so
 * callers must follow each signature exactly. The nested Builder is how a concrete instance is
 * obtained. cancelAllRequest and clearLoginMessage are the only abstract methods that take no
 * listener.
 */
package com.teldetor.sdk.api;

import com.teldetor.sdk.bean.NormalResponse;
import com.teldetor.sdk.bean.response.AccountInfoBean;
import com.teldetor.sdk.bean.response.ClassificationLevel;
import com.teldetor.sdk.bean.response.ContentBean;
import com.teldetor.sdk.bean.response.ContinueWatchItem;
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
import com.teldetor.sdk.listener.OnRespListener;

import java.util.List;
import java.util.Map;

import retrofit2.Response;

public abstract class HboApiDelegate {

    /**
     * Takes the credentials and a channel partner ID, and delivers a LoginResp through the
     * listener.
     */
    public abstract void authenticateCustomerForOperator(final String accountName,
                                                         final String accountPassword,
                                                         final String channelPartnerID,
                                                         OnRespListener<LoginResp> respListener);

    public abstract void clearLoginMessage();

    /**
     * Takes a ParentalControlResp the caller already holds and answers with a Boolean for the
     * given profile.
     */
    public abstract void isNeedParentalControl(String profileId,
                                               ParentalControlResp parentalControlResp,
                                               OnRespListener<Boolean> respListener);

    public abstract void listDevice(OnRespListener<DeviceListResp> respListener);

    /**
     * The device is identified by uuid, and the result is a generic NormalResponse.
     */
    public abstract void deleteExceededDevice(String uuid,
                                              OnRespListener<NormalResponse> respListener);

    /**
     * The order here is token then profileId, unlike getContinueWatches, which takes profileId
     * first.
     */
    public abstract void listMyDownloads(String token,
                                         String profileId,
                                         String countryCode,
                                         String imsi,
                                         final OnRespListener<DownloadTaskResponse> respListener);

    public abstract void searchContentDetail(String profileId,
                                             String contentId,
                                             final OnRespListener<SearchResultBean> respListener);

    public abstract void getEpisodeDetail(final String contentId,
                                          String token,
                                          String profileId,
                                          String region,
                                          final String dmaCode,
                                          OnRespListener<ContentBean> respListener);

    /**
     * Takes a playbackSessionId alongside the content id; addContinueWatch also takes a session
     * id.
     */
    public abstract void getPlaybackUrl(final String token,
                                        final String profileId,
                                        final String contentId,
                                        final String playbackSessionId,
                                        final OnRespListener<PlaybackUrlBean> respListener);

    /**
     * Reports a single LiveResp.ResultsBean for one channel, whereas listLives reports the whole
     * LiveResp.
     */
    public abstract void getLiveByChannelId(String token,
                                            String profileId,
                                            String hboChannelId,
                                            final String dmaCode,
                                            final OnRespListener<LiveResp.ResultsBean> respListener);

    /**
     * offset and limit are strings, and profileId comes before token here.
     */
    public abstract void getContinueWatches(String profileId,
                                            String token,
                                            String offset,
                                            String limit,
                                            String countryCode,
                                            final OnRespListener<List<ContinueWatchItem>> respListener);

    /**
     * This method and deleteWatchList report the raw retrofit Response rather than a parsed bean.
     */
    public abstract void deleteContinueWatch(String token,
                                             String profileId,
                                             String contentId,
                                             String countryCode,
                                             final OnRespListener<Response> respListener);

    /**
     * Durations are passed as strings while accountId is a long, and playbackSessionId comes
     * first.
     */
    public abstract void addContinueWatch(String playbackSessionId, String profileId,
                                          String token, String contentId, String watchDuration,
                                          String totalDuration, long accountId, String countryCode,
                                          OnRespListener<NormalResponse> respListener);

    /**
     * Takes a contentId and reports a WatchListsResponse.
     */
    public abstract void getWatchList(String token,
                                      String profileId,
                                      String contentId,
                                      String countryCode, OnRespListener<WatchListsResponse> respListener);


    /**
     * type is passed along with the content id, and the listener receives a WatchListBean.
     */
    public abstract void addWatchList(String token,
                                      String profileId,
                                      String contentId,
                                      String type,
                                      String countryCode,
                                      final OnRespListener<WatchListBean> respListener);


    /**
     * Uses the same token, profileId, contentId and countryCode order as getWatchList.
     */
    public abstract void deleteWatchList(String token,
                                         String profileId,
                                         String contentId,
                                         String countryCode,
                                         OnRespListener<Response> respListener);


    /**
     * Has the same inputs and Boolean answer as isNeedParentalControl.
     */
    public abstract void validateParentalControlPIN(String profileId,
                                                    ParentalControlResp parentalControlResp,
                                                    OnRespListener<Boolean> respListener);

    /**
     * The parameter order is profileId, countryCode, token, unlike the calls that lead with the
     * token.
     */
    public abstract void getParentalControl(String profileId, String countryCode, String token,
                                            OnRespListener<ParentalControlResp> respListener);

    /**
     * Takes the whole ContentBean rather than a content id.
     */
    public abstract void getDownloadUrl(ContentBean contentBean, String token,
                                        String profileId, String countryCode, OnRespListener<DownloadUrlRsp> respListener);

    /**
     * Adds type, region and dmaCode to the content id, token and profile id.
     */
    public abstract void getTvSeriesDetail(final String contentId, String token, String profileId, String type, String region, String dmaCode, OnRespListener<SeriesDetailResp> respListener);

    public abstract void getProfile(String token,
                                    String profileId,
                                    String countryCode,
                                    OnRespListener<ProfileResp> respListener);

    /**
     * extend is a plain string passed with the account and profile ids.
     */
    public abstract void getAccountInfo(String token,
                                        String accountId,
                                        String profileId,
                                        String extend,
                                        OnRespListener<AccountInfoBean> respListener
    );


    /**
     * Takes no ids; the listener gets a list of ClassificationLevel values.
     */
    public abstract void getParentalControlClassification(OnRespListener<List<ClassificationLevel>> respListener);

    /**
     * Sends the new pin and classification level together with oldPin.
     */
    public abstract void updateParentalControl(String profileId,
                                               String pin,
                                               String classificationLevel,
                                               String oldPin,
                                               String countryCode,
                                               OnRespListener<UpdateParentalControlResp> respListener
    );


    public static final class Builder {
        public Builder() {
        }

        /**
         * Each call creates a separate HboApiDelegateImpl, because the builder holds no settings.
         */
        public HboApiDelegate build() {
            return new HboApiDelegateImpl();
        }

    }

    public abstract void cancelAllRequest();

    /**
     * Results are grouped by Integer key into lists of LanguageMapBean.
     */
    public abstract void getAudioAndSubtitleLangMapText(OnRespListener<Map<Integer, List<LanguageMapBean>>> respListener);

    public abstract void listLives(String profileId, OnRespListener<LiveResp> respListener);
}
