/*
 * Implements the SDK's API calls on top of ContentApi and DownloadModel; each remote method builds
 * an RxJava chain that runs the request on the IO scheduler and hands the result or error to an
 * OnRespListener on the Android main thread. Every observer is given the shared
 * CompositeDisposable, which cancelAllRequest clears. Login state lives in static HboSdk fields:
 * authenticateCustomerForOperator fills them, and listDevice and deleteExceededDevice read them
 * and refuse to send until cpCustomerID is set. Parental-control data is cached in HboSpUtils
 * under one key: getProfile and getParentalControl write it, getParentalControl reads it back when
 * its request fails, and clearLoginMessage removes it.
 */
package com.teldetor.sdk.api;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.bean.NormalResponse;
import com.teldetor.sdk.bean.request.ContinueWatchRequest;
import com.teldetor.sdk.bean.request.DeleteExceededDeviceRequest;
import com.teldetor.sdk.bean.request.UpdateParentalControlRequest;
import com.teldetor.sdk.bean.response.AccountInfoBean;
import com.teldetor.sdk.bean.response.ClassificationBean;
import com.teldetor.sdk.bean.response.ClassificationLevel;
import com.teldetor.sdk.bean.response.ClassificationResp;
import com.teldetor.sdk.bean.response.ContentBean;
import com.teldetor.sdk.bean.response.ContinueWatchItem;
import com.teldetor.sdk.bean.response.CpCustomerIdResp;
import com.teldetor.sdk.bean.response.DeviceDetailsBean;
import com.teldetor.sdk.bean.response.DeviceListResp;
import com.teldetor.sdk.bean.response.DownloadTaskResponse;
import com.teldetor.sdk.bean.response.DownloadUrlRsp;
import com.teldetor.sdk.bean.response.ErrorResponseBean;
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
import com.teldetor.sdk.download.DownloadModel;
import com.teldetor.sdk.listener.OnRespListener;
import com.teldetor.sdk.net.ApiObserver;
import com.teldetor.sdk.net.HttpExceptionFactory;
import com.teldetor.sdk.utils.ContentTypeUtils;
import com.teldetor.sdk.utils.DeviceUtils;
import com.teldetor.sdk.utils.HboSpUtils;
import com.teldetor.sdk.utils.StringUtils;
import com.teldetor.sdk.utils.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * Used to implement HBO APIs
 */
public class HboApiDelegateImpl extends HboApiDelegate {
    /**
     * Source of the Observables for every remote call; only listMyDownloads reads from
     * downloadModel instead.
     */
    private ContentApi apiService;
    /**
     * Supplies the local download list that listMyDownloads returns.
     */
    private DownloadModel downloadModel;
    /**
     * Shared container handed to every ApiObserver; the login observer adds its Disposable here by
     * hand in onSubscribe.
     */
    private CompositeDisposable disposables;

    /**
     * Package-private, so only code in com.teldetor.sdk.api can create the delegate; each instance
     * owns its own service, download model and disposable set.
     */
    HboApiDelegateImpl() {
        apiService = new ContentApi();
        downloadModel = new DownloadModel();
        disposables = new CompositeDisposable();
    }

    @Override
    public void cancelAllRequest() {
        // CompositeDisposable.clear disposes every held subscription but keeps the container
        // usable, so requests started afterwards are tracked again; disposed chains send no
        // further events to their observers.
        disposables.clear();
    }

    /**
     * Get Series Detail
     */
    @Override
    public void getTvSeriesDetail(String sessionToken, String channelPartnerId, String multiProfileId, String tvseriesId, String seasonId, String cpCustomerId, OnRespListener<SeriesDetailResp> listener) {
        // Pattern shared by most methods below: subscribeOn(io) moves the request off the caller's
        // thread, observeOn(mainThread) brings the callback back so listeners may touch views, and
        // the ApiObserver subclass forwards onSuccess and onFailure to the listener unchanged.
        apiService.getSeriesDetail(sessionToken, channelPartnerId, multiProfileId, tvseriesId, seasonId, cpCustomerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<SeriesDetailResp>(disposables) {
                    @Override
                    public void onSuccess(SeriesDetailResp respData) {
                        listener.onSuccess(respData);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Get Language Map
     */
    @Override
    public void getAudioAndSubtitleLangMapText(OnRespListener<Map<Integer, List<LanguageMapBean>>> listener) {
        // Needs no session values; the map from Integer keys to LanguageMapBean lists is passed
        // through as received.
        apiService.getLanguageMap().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<Map<Integer, List<LanguageMapBean>>>(disposables) {
                    @Override
                    public void onSuccess(Map<Integer, List<LanguageMapBean>> integerList) {
                        listener.onSuccess(integerList);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void getAccountInfo(String sessionToken, String channelPartnerId, String multiProfileId, String cpCustomerId, OnRespListener<AccountInfoBean> listener) {
        // cpCustomerId is passed in by the caller here, unlike listDevice, which reads it from
        // HboSdk.
        apiService.getAccountInfo(sessionToken, channelPartnerId, multiProfileId, cpCustomerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<AccountInfoBean>(disposables) {
                    @Override
                    public void onSuccess(AccountInfoBean accountInfoBean) {
                        listener.onSuccess(accountInfoBean);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Authenticates Customer for Operator
     */
    @Override
    public void authenticateCustomerForOperator(String mChannelPartnerID, String clientHandshake, String multiProfileId, OnRespListener<LoginResp> listener) {
        // Stored before the request starts, so the partner id stays set in HboSdk even when login
        // fails.
        HboSdk.mChannelPartnerID = mChannelPartnerID;
        // Uses a plain Observer instead of ApiObserver because the error path needs the raw HTTP
        // error body.
        apiService.login(mChannelPartnerID, clientHandshake)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LoginResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registering the Disposable here lets cancelAllRequest dispose the login
                        // request like the others.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(LoginResp loginResp) {
                        // Fills the static session state before notifying the listener, so code in
                        // onSuccess can call listDevice or deleteExceededDevice at once;
                        // multiProfileId comes from the caller, not from the response.
                        HboSdk.mSessionToken = loginResp.getSessionToken();
                        HboSdk.cpCustomerID = loginResp.getCpCustomerID();
                        HboSdk.mMultiProfileId = multiProfileId;
                        listener.onSuccess(loginResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Non-HTTP failures such as connection errors go straight to the listener;
                        // HTTP failures are decoded in up to three steps, each falling through to
                        // the next when it cannot produce an error.
                        if (e instanceof HttpException) {

                            Gson exception = new Gson();
                            String errorResponse = "";
                            try {
                                // If reading the error body fails, the original HttpException is
                                // reported unchanged.
                                errorResponse = ((HttpException) e).response().errorBody().string();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                                listener.onError(e);
                                return;
                            }

                            try {
                                // First attempt: decode the body as CpCustomerIdResp. Even on a
                                // failed login the customer id from its errors object is saved, so
                                // the null checks in listDevice and deleteExceededDevice stop
                                // blocking.
                                CpCustomerIdResp data = exception.fromJson(errorResponse, CpCustomerIdResp.class);
                                if (data != null) {
                                    HboSdk.cpCustomerID = data.getErrors().getCpCustomerID();
                                    HboSdk.mMultiProfileId = multiProfileId;
                                    // Prefers the code from the JSON body and falls back to the
                                    // HTTP status: a body code of 0 with HTTP 401 gives 401, while
                                    // a body code of 1005 gives 1005.
                                    int code = data.getCode() > 0 ? data.getCode() : ((HttpException) e).code();
                                    listener.onError(ApiObserver.buildHttpExceptionByString(code, data.getMessage()));
                                    return;
                                }
                                if (!TextUtils.isEmpty(data.getMsg())) {
                                    errorResponse = data.getMsg();
                                }
                                if (!TextUtils.isEmpty(data.getMessage())) {
                                    errorResponse = data.getMessage();
                                }
                            } catch (Exception e2) {
                                // Exceptions here, such as malformed JSON or an absent errors
                                // object, are only logged so the next decoding step can run.
                                e2.printStackTrace();
                            }

                            try {
                                // Second attempt: decode as ErrorResponseBean and report msg, else
                                // message, as a plain Exception that carries no HTTP code.
                                ErrorResponseBean erb = exception.fromJson(errorResponse, ErrorResponseBean.class);
                                if (!TextUtils.isEmpty(erb.getMsg())) {
                                    listener.onError(new Exception(erb.getMsg()));
                                    return;
                                }
                                if (!TextUtils.isEmpty(erb.getMessage())) {
                                    listener.onError(new Exception(erb.getMessage()));
                                    return;
                                }
                            } catch (Exception x) {
                                x.printStackTrace();
                            }

                            // Last resort: the HTTP status paired with the text errorResponse
                            // still holds, normally the raw error body.
                            int code = ((HttpException) e).code();
                            listener.onError(ApiObserver.buildHttpExceptionByString(code, errorResponse));
                        } else {
                            listener.onError(e);
                        }
                    }

                    // Nothing to do here; the single LoginResp was handled in onNext.
                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Get Profile
     */
    @Override
    public void getProfile(String sessionToken, String channelPartnerId, String multiProfileId, OnRespListener<ProfileResp> listener) {
        // Raw list so it can go to Observable.zip's Iterable overload; it holds one source, so the
        // zip emits once, when that request succeeds.
        ArrayList<Observable> rxs = new ArrayList<>();
        // Only built here, not subscribed; the request goes out when flatMap subscribes to it
        // after the profile arrives, so the two calls run one after the other.
        Observable<ParentalControlResp> parentalControlRx = apiService.getParentalControl(sessionToken, multiProfileId, channelPartnerId);
        rxs.add(parentalControlRx);

        // If either request fails, the chain errors and the listener gets onError; on success the
        // listener receives the profile unchanged, with the parental-control data cached along the
        // way.
        apiService.getProfile(sessionToken, channelPartnerId, multiProfileId)
                .subscribeOn(Schedulers.io())
                .flatMap(profileResp -> combineProfileWithParentalControl(rxs, profileResp))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<ProfileResp>(disposables) {
                    @Override
                    public void onSuccess(ProfileResp profileResp) {
                        listener.onSuccess(profileResp);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Get List Devices
     */
    @Override
    public void listDevice(OnRespListener<DeviceListResp> listener) {
        // A null cpCustomerID means no successful or partially decoded login has stored one yet,
        // so the request is not sent.
        if (HboSdk.cpCustomerID == null) {
            listener.onError(new Exception("Need call authenticateCustomerForOperator first"));
            return;
        }

        // Every argument comes from the static login state, so the list is for the account of the
        // last authentication.
        apiService.getDeviceList(HboSdk.mSessionToken, HboSdk.cpCustomerID, HboSdk.mMultiProfileId, HboSdk.mChannelPartnerID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<DeviceListResp>(disposables) {
                    @Override
                    public void onSuccess(DeviceListResp deviceListResp) {
                        listener.onSuccess(deviceListResp);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Delete exceeded device
     */
    @Override
    public void deleteExceededDevice(String serialNo, OnRespListener<NormalResponse> listener) {
        if (HboSdk.cpCustomerID == null) {
            listener.onError(new Exception("Need call authenticateCustomerForOperator first"));
            return;
        }

        // Only the serial number comes from the caller; the other identifiers are taken from
        // HboSdk.
        DeleteExceededDeviceRequest request = new DeleteExceededDeviceRequest();
        request.setChannelPartnerID(HboSdk.mChannelPartnerID);
        request.setCpCustomerID(HboSdk.cpCustomerID);
        request.setMultiProfileId(HboSdk.mMultiProfileId);
        request.setSerialNo(serialNo);

        apiService.deleteExceededDevice(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<NormalResponse>(disposables) {
                    @Override
                    public void onSuccess(NormalResponse response) {
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * get Parental Control Classification
     */
    @Override
    public void getParentalControlClassification(OnRespListener<List<ClassificationLevel>> listener) {
        // Needs no session values.
        apiService.getClassifications().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<ClassificationResp>(disposables) {
                    @Override
                    public void onSuccess(ClassificationResp classificationResp) {
                        // Only the first ClassificationBean's levels are delivered; any further
                        // entries in results are ignored.
                        List<ClassificationBean> classificationBeans = classificationResp.getResults();
                        if (classificationBeans.size() > 0) {
                            List<ClassificationLevel> classifications = classificationBeans.get(0).getClassification();
                            listener.onSuccess(classifications);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Get Content Details
     */
    @Override
    public void getEpisodeDetail(String sessionToken, String channelPartnerId, String multiProfileId, String contentType, String contentId, OnRespListener<ContentBean> listener) {
        // The service takes contentId before contentType, the reverse of this method's parameter
        // order.
        apiService.getContentDetail(sessionToken, channelPartnerId, multiProfileId, contentId, contentType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<ContentBean>(disposables) {
                    @Override
                    public void onSuccess(ContentBean contentBean) {
                        listener.onSuccess(contentBean);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Save Watch List
     */
    @Override
    public void addWatchList(String sessionToken, String channelPartnerId, String multiProfileId, String contentId, String contentType, OnRespListener<WatchListBean> listener) {
        // Describes the current device: Build.BRAND as name, Build.MODEL as model number, a fixed
        // "mobile" type and DeviceUtils.getUniqueId as serial number.
        DeviceDetailsBean deviceDetailsBean = new DeviceDetailsBean();
        deviceDetailsBean.setDeviceName(Build.BRAND);
        deviceDetailsBean.setDeviceType("mobile");
        deviceDetailsBean.setModelNo(Build.MODEL);
        deviceDetailsBean.setSerialNo(DeviceUtils.getUniqueId());

        WatchListBean watchListBean = new WatchListBean();
        watchListBean.setDeviceDetails(deviceDetailsBean);
        watchListBean.setContentId(contentId);
        // The caller's contentType is mapped through ContentTypeUtils.transform before sending, as
        // in addContinueWatch.
        watchListBean.setContentType(ContentTypeUtils.transform(contentType));
        watchListBean.setSessionToken(sessionToken);
        watchListBean.setChannelPartnerID(channelPartnerId);
        watchListBean.setMultiProfileId(multiProfileId);
        // New entries are always sent with status "active".
        watchListBean.setStatus("active");

        apiService.saveWatchList(watchListBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<WatchListBean>(disposables) {
                    @Override
                    public void onSuccess(WatchListBean watchListBeanRsp) {
                        listener.onSuccess(watchListBeanRsp);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Delete Watch List
     */
    @Override
    public void deleteWatchList(String sessionToken, String channelPartnerId, String multiProfileId, String watchListId, OnRespListener<Response> listener) {
        // The listener receives the retrofit Response itself and must inspect its status and body.
        apiService.removeWatchList(sessionToken, channelPartnerId, multiProfileId, watchListId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<Response>(disposables) {
                    @Override
                    public void onSuccess(Response responseBodyResponse) {
                        listener.onSuccess(responseBodyResponse);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void getWatchList(String sessionToken, String channelPartnerId, String multiProfileId, String languageCode, OnRespListener<WatchListsResponse> listener) {
        // languageCode is forwarded to the service alongside the session values.
        apiService.getWatchLists(sessionToken, channelPartnerId, multiProfileId, languageCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<WatchListsResponse>(disposables) {
                    @Override
                    public void onSuccess(WatchListsResponse watchListsResponse) {
                        listener.onSuccess(watchListsResponse);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void addContinueWatch(String sessionToken, String channelPartnerId, String multiProfileId, String contentId, String contentType, String tvseriesId, long resumeTime, String watchStatus, OnRespListener<NormalResponse> listener) {
        // Built fresh on each call; tvseriesId is its only optional field.
        ContinueWatchRequest requestBody = new ContinueWatchRequest();
        requestBody.setContentId(contentId);
        requestBody.setContentType(ContentTypeUtils.transform(contentType));
        requestBody.setMultiProfileId(multiProfileId);
        // The long resumeTime is converted by TimeUtils.parseToResumeTime before it is sent.
        requestBody.setResumeTime(TimeUtils.parseToResumeTime(resumeTime));
        requestBody.setSessionToken(sessionToken);
        requestBody.setChannelPartnerID(channelPartnerId);
        requestBody.setWatchStatus(watchStatus);
        // A null or empty tvseriesId leaves the field unset, so items without a series carry no
        // series id.
        if (!TextUtils.isEmpty(tvseriesId)) {
            requestBody.setTvseriesId(tvseriesId);
        }

        apiService.sendContinueWatch(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<NormalResponse>(disposables) {
                    @Override
                    public void onSuccess(NormalResponse normalResponse) {
                        listener.onSuccess(normalResponse);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Get CONTINUE watching list
     */
    @Override
    public void getContinueWatches(String sessionToken, String channelPartnerId, String multiProfileId, String contentType, String contentFilter, OnRespListener<List<ContinueWatchItem>> listener) {
        // contentType and contentFilter go to the service as given, without the ContentTypeUtils
        // mapping used when adding entries.
        apiService.getContinueWatchList(sessionToken, channelPartnerId, multiProfileId, contentType, contentFilter)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<List<ContinueWatchItem>>(disposables) {
                    @Override
                    public void onSuccess(List<ContinueWatchItem> continueWatchItems) {
                        listener.onSuccess(continueWatchItems);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Delete Continue Watch
     */
    @Override
    public void deleteContinueWatch(String sessionToken, String channelPartnerId, String multiProfileId, String contentId, OnRespListener<Response> listener) {
        // Entries are removed by contentId, the same id addContinueWatch sends.
        apiService.removeContinueWatch(sessionToken, channelPartnerId, multiProfileId, contentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<Response>(disposables) {
                    @Override
                    public void onSuccess(Response responseBodyResponse) {
                        listener.onSuccess(responseBodyResponse);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * 获取Playback URL
     */
    @Override
    public void getPlaybackUrl(String sessionToken, String channelPartnerId, String multiProfileId, String contentId, OnRespListener<PlaybackUrlBean> listener) {
        apiService.getPlaybackUrl(sessionToken, channelPartnerId, multiProfileId, contentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<PlaybackUrlBean>(disposables) {
                    @Override
                    public void onSuccess(PlaybackUrlBean playbackUrlBean) {
                        // A successful HTTP response can still carry a refusal code in its body;
                        // 403, 407 and 406 are all reported as one 406 error, so a body code of
                        // 407 reaches the listener as an exception built with 406 and the
                        // session-limit message.
                        if (playbackUrlBean.getCode() == 403 || playbackUrlBean.getCode() == 407 || playbackUrlBean.getCode() == 406) {
                            listener.onError(HttpExceptionFactory.buildHttpException(406, "Number of playing session is exceed"));
                        } else {
                            listener.onSuccess(playbackUrlBean);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * 得到Live
     */
    @Override
    public void listLives(String sessionToken, OnRespListener<LiveResp> listener) {
        // Takes only the session token.
        apiService.getLiveChannel(sessionToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<LiveResp>(disposables) {
                    @Override
                    public void onSuccess(LiveResp liveResp) {
                        listener.onSuccess(liveResp);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * 得到Live By Channel Id
     */
    @Override
    public void getLiveByChannelId(String sessionToken, String channelPartnerId, String multiProfileId, String channelNumber, OnRespListener<LiveResp.ResultsBean> listener) {
        apiService.getLiveChannelResults(sessionToken, channelPartnerId, multiProfileId, channelNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<LiveResp.ResultsBean, LiveResp.ResultsBean>() {
                    // Placed after observeOn, so it runs on the main thread; throwing ends the
                    // stream with an error, so a body code of 403, 407 or 406 never reaches
                    // onSuccess and surfaces as an HTTP 403.
                    @Override
                    public LiveResp.ResultsBean apply(LiveResp.ResultsBean respData) {
                        if (respData.getCode() == 403 || respData.getCode() == 407 || respData.getCode() == 406) {
                            throw new HttpException(Response.error(403, ResponseBody.create(MediaType.parse("application/json"), "User Download Limit Reached")));
                        }
                        return respData;
                    }
                })
                .subscribe(new ApiObserver<LiveResp.ResultsBean>(disposables) {
                    @Override
                    public void onSuccess(LiveResp.ResultsBean liveResp) {
                        // A null item is turned into a 400 error instead of being handed to the
                        // listener.
                        if (liveResp != null) {
                            listener.onSuccess(liveResp);
                        } else {
                            onError(HttpExceptionFactory.buildHttpException(400, "Unknown Error: get Live error."));
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void searchContentDetail(String multiProfile, String searchKey, OnRespListener<SearchResultBean> listener) {
        // Sends only the profile and search key, with no session token.
        apiService.searchTitles(multiProfile, searchKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<SearchResultBean>(disposables) {
                    @Override
                    public void onSuccess(SearchResultBean searchResultBean) {
                        listener.onSuccess(searchResultBean);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void listMyDownloads(String sessionToken, String channelPartnerId, String multiProfileId, String languageCode, OnRespListener<DownloadTaskResponse> listener) {
        // Reads from downloadModel instead of apiService; the result is delivered on the main
        // thread like the remote calls.
        downloadModel.listHboDownloads().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<DownloadTaskResponse>(disposables) {
                    @Override
                    public void onSuccess(DownloadTaskResponse downloadTaskResponse) {
                        listener.onSuccess(downloadTaskResponse);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Check Parental Control Pin
     */
    @Override
    public void validateParentalControlPIN(String inputPIN, ParentalControlResp parentalControlResp, OnRespListener<Boolean> listener) {
        // Runs synchronously on the caller's thread with no request; the answer comes from an
        // exact, case-sensitive comparison, so "1234" against "1234" gives true and "1234" against
        // "1235" gives false.
        String pin = parentalControlResp.getParentalControlPIN();
        // An empty input or an empty stored PIN is reported as a 400 error, not as false.
        if (!TextUtils.isEmpty(inputPIN) && !TextUtils.isEmpty(pin)) {
            listener.onSuccess(inputPIN.equals(pin));
        } else {
            listener.onError(HttpExceptionFactory.buildHttpException(400, "Unknown Error"));
        }
    }

    /**
     * Check Parental Control Limit
     */
    @Override
    public void isNeedParentalControl(String level, ParentalControlResp parentalControlResp, OnRespListener<Boolean> listener) {
        // Only a response code of "1" is accepted as valid data; any other value, null included,
        // yields a 400 error.
        if ("1".equals(parentalControlResp.getResponseCode())) {
            String parentalControl = parentalControlResp.getParentalControl();
            // Restriction applies only when the flag equals "true" ignoring case; otherwise the
            // answer is false.
            if (!TextUtils.isEmpty(parentalControl) && parentalControl.equalsIgnoreCase("true")) {
                String parentalLevelValue = parentalControlResp.getParentalControlLevel();
                // Both levels are compared through StringUtils.limitChange: if the account level
                // maps to 3 and the content level to 5, the answer is true; if the account level
                // maps to 5 and the content to 3, false; equal values give true.
                if (StringUtils.limitChange(parentalLevelValue) > StringUtils.limitChange(level)) {
                    listener.onSuccess(false);
                } else {
                    listener.onSuccess(true);
                }
            } else {
                listener.onSuccess(false);
            }
        } else {
            listener.onError(HttpExceptionFactory.buildHttpException(400, "Unknown Error"));
        }
    }

    /**
     * Update Parental Control
     */
    @Override
    public void updateParentalControl(String sessionToken, String channelPartnerId, String oldParentalControlPin, String newParentalControlPin, String parentalControlLevel, OnRespListener<UpdateParentalControlResp> listener) {
        UpdateParentalControlRequest requestBody = new UpdateParentalControlRequest();
        // The profile id is fixed to "0" and parental control is always switched on, whatever
        // profile the caller uses.
        requestBody.setMultiProfileId("0");
        requestBody.setOldParentalControlPin(oldParentalControlPin);
        requestBody.setNewParentalControlPin(newParentalControlPin);
        requestBody.setParentalControl("true");
        requestBody.setParentalControlLevel(parentalControlLevel);
        requestBody.setSessionToken(sessionToken);
        requestBody.setChannelPartnerID(channelPartnerId);
        apiService.updateParentalControl(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<UpdateParentalControlResp>(disposables) {
                    @Override
                    public void onSuccess(UpdateParentalControlResp updateParentalControlResp) {
                        listener.onSuccess(updateParentalControlResp);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Get Parental Control
     */
    @Override
    public void getParentalControl(String sessionToken, String channelPartnerId, String multiProfileId, OnRespListener<ParentalControlResp> listener) {
        // Unlike getProfile, this path also falls back to the cached value when the request fails.
        apiService.getParentalControl(sessionToken, channelPartnerId, multiProfileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<ParentalControlResp>(disposables) {
                    @Override
                    public void onSuccess(ParentalControlResp parentalControlResp) {
                        // Cached under the same key that getProfile writes and clearLoginMessage
                        // removes, so it can serve as the fallback below.
                        HboSpUtils.putObject("parental_controls", parentalControlResp);
                        listener.onSuccess(parentalControlResp);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // Fall back to the cached value when the request fails
                        ParentalControlResp parentalControlBean = (ParentalControlResp) HboSpUtils.getObject("parental_controls");
                        if (parentalControlBean != null) {
                            listener.onSuccess(parentalControlBean);
                        } else {
                            listener.onError(e);
                        }
                    }
                });
    }

    @Override
    public void getDownloadUrl(ContentBean contentBean, String sessionToken, String channelPartnerId, String multiProfileId, OnRespListener<DownloadUrlRsp> listener) {
        // The whole ContentBean is handed to the service along with the session values.
        apiService.getDownloadUrl(contentBean, sessionToken, channelPartnerId, multiProfileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<DownloadUrlRsp>(disposables) {
                    @Override
                    public void onSuccess(DownloadUrlRsp downloadUrlRsp) {
                        listener.onSuccess(downloadUrlRsp);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void clearLoginMessage() {
        // Removes the stored "user_bean" and the parental-control cache; after this, a failing
        // getParentalControl has nothing to fall back on and reports the error.
        HboSpUtils.remove("user_bean");
        HboSpUtils.remove("parental_controls");
    }

    /**
     * get Profile and Parental Control
     */
    private static ObservableSource combineProfileWithParentalControl(ArrayList<Observable> arrayList, ProfileResp profileResp) {
        // The Iterable cast selects zip's list overload; the zipper gets the results as an Object
        // array in list order, so objects[0] is the parental-control response.
        return Observable.zip((Iterable) arrayList, objects -> saveParentalControlFromProfile(profileResp, objects));
    }

    private static ProfileResp saveParentalControlFromProfile(ProfileResp profileResp, Object[] objects) {
        // Index 0 matches the single source added in getProfile; adding sources there means
        // keeping this index in step.
        ParentalControlResp parentalControl = (ParentalControlResp) objects[0];
        HboSpUtils.putObject("parental_controls", parentalControl);

        // The profile passes through unchanged; the cache write is this step's only effect.
        return profileResp;
    }
}
