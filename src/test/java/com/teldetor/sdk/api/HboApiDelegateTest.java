/*
 * Exercises HboApiDelegate end to end against the local server: sign-in and the caching of the
 * profile, catalogue lookups, the watch list, continue watching, parental control, the device
 * limit, request cancelling, and how failures become codes and messages. The tests make their
 * calls through call, then check the returned values or the HttpException status and the message
 * the SDK parses from it. errorsBecomeCodesAndMessages uses no server, and feeds built exceptions
 * straight into an ApiObserver.
 */
package com.teldetor.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.HboTestBase;
import com.teldetor.sdk.bean.NormalResponse;
import com.teldetor.sdk.bean.UserInfo;
import com.teldetor.sdk.bean.response.AccountInfoBean;
import com.teldetor.sdk.bean.response.ClassificationLevel;
import com.teldetor.sdk.bean.response.ContentBean;
import com.teldetor.sdk.bean.response.ContinueWatchItem;
import com.teldetor.sdk.bean.response.DeviceListResp;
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
import com.teldetor.sdk.net.ApiObserver;
import com.teldetor.sdk.utils.HboExceptionParserUtils;
import com.teldetor.sdk.utils.HboSpUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HboApiDelegateTest extends HboTestBase {

    /**
     * Casts, so the error must be an HttpException; any other throwable fails the test with a
     * ClassCastException.
     */
    private static int code(Throwable error) {
        return ((HttpException) error).code();
    }

    private static String message(Throwable error) {
        return HboExceptionParserUtils.getHttpExceptionMessage(error).getMsg();
    }

    @Test
    public void signInProfileAndAccount() {
        LoginResp login = signIn();
        // A successful login also stores its session token in HboSdk's static field.
        assertEquals(login.getSessionToken(), HboSdk.mSessionToken);
        // the app passes "0" before the partner
        Result<ProfileResp> profile = call(l -> hbo.getProfile(login.getSessionToken(), "0", login.getChannelPartnerID(), l));
        assertEquals("sp-" + login.getCpCustomerID(), profile.value.getSpAccountID());
        // Fetching the profile caches the user bean and the parental controls in HboSpUtils; a new
        // customer's PIN there is "0000".
        UserInfo user = HboSpUtils.getObject("user_bean");
        assertEquals(login.getSessionToken(), user.getSessionToken());
        assertEquals("0000", ((ParentalControlResp) HboSpUtils.getObject("parental_controls")).getParentalControlPIN());
        Result<AccountInfoBean> account = call(l -> hbo.getAccountInfo(login.getSessionToken(), login.getChannelPartnerID(), "0", "en", l));
        assertEquals(login.getCpCustomerID() + "@example.com", account.value.getEmail());

        // Clearing the login removes the cached user bean.
        hbo.clearLoginMessage();
        assertNull(HboSpUtils.getObject("user_bean"));

        // an unknown session: the 401 reaches the listener through ApiObserver
        Result<ProfileResp> expired = call(l -> hbo.getProfile("expired", "0", login.getChannelPartnerID(), l));
        assertEquals(401, code(expired.error));
        assertEquals("Invalid Session Token", message(expired.error));
        // An empty operator token fails with a plain message; only getMessage is checked here, not
        // an HTTP status.
        Result<LoginResp> noToken = call(l -> hbo.authenticateCustomerForOperator("Telkomsel_HBO", "", "0", l));
        assertEquals("Invalid operator token", noToken.error.getMessage());
    }

    @Test
    public void catalogue() {
        LoginResp login = signIn();
        String token = login.getSessionToken();
        String partner = login.getChannelPartnerID();
        // Search takes no session token.
        Result<SearchResultBean> search = call(l -> hbo.searchContentDetail("0", "harbour", l));
        assertEquals(3, search.value.getResults().size());
        Result<ContentBean> episode = call(l -> hbo.getEpisodeDetail(token, partner, "0", "episode", "E2", l));
        assertEquals(2, episode.value.getEpisodeNumber());
        assertEquals("S1", episode.value.getTvseriesId());
        // The content type must match: the episode id asked for as a movie gives 404.
        Result<ContentBean> wrongType = call(l -> hbo.getEpisodeDetail(token, partner, "0", "movie", "E2", l));
        assertEquals(404, code(wrongType.error));
        Result<SeriesDetailResp> series = call(l -> hbo.getTvSeriesDetail(token, partner, "0", "S1", "1", "en", l));
        assertEquals(2, series.value.getResults().size());
        Result<LiveResp> lives = call(l -> hbo.listLives(token, l));
        assertEquals(2, lives.value.getResults().size());
        Result<LiveResp.ResultsBean> live = call(l -> hbo.getLiveByChannelId(token, partner, "0", "2", l));
        assertEquals("HBO Signature", live.value.getName());
        Result<PlaybackUrlBean> playback = call(l -> hbo.getPlaybackUrl(token, partner, "0", "M1", l));
        assertTrue(playback.value.getUrl().endsWith("/media/M1.mpd"));
        Result<PlaybackUrlBean> missing = call(l -> hbo.getPlaybackUrl(token, partner, "0", "M9", l));
        assertEquals(404, code(missing.error));
        assertEquals("Movie does not exist", message(missing.error));
        Result<Map<Integer, List<LanguageMapBean>>> languages = call(l -> hbo.getAudioAndSubtitleLangMapText(l));
        assertEquals("AUDIO_en", languages.value.get(1).get(0).getCode());
        assertEquals("en", languages.value.get(2).get(0).getCode());
    }

    @Test
    public void watchList() {
        LoginResp login = signIn();
        String token = login.getSessionToken();
        String partner = login.getChannelPartnerID();
        // An "episode" is stored and returned with the content type "tvepisode".
        Result<WatchListBean> added = call(l -> hbo.addWatchList(token, partner, "0", "E1", "episode", l));
        assertEquals("tvepisode", added.value.getContentType());
        HboTestBase.<WatchListBean>call(l -> hbo.addWatchList(token, partner, "0", "M1", "movie", l));
        // After E1 is deleted, only M1 remains in the list.
        Result<Response> deleted = call(l -> hbo.deleteWatchList(token, partner, "0", "E1", l));
        assertTrue(deleted.value.isSuccessful());
        Result<WatchListsResponse> list = call(l -> hbo.getWatchList(token, partner, "0", "en", l));
        assertEquals(1, list.value.getResults().size());
        assertEquals("M1", list.value.getResults().get(0).getContentId());
        Result<WatchListBean> unknown = call(l -> hbo.addWatchList(token, partner, "0", "X1", "movie", l));
        assertEquals(404, code(unknown.error));
    }

    @Test
    public void continueWatching() {
        LoginResp login = signIn();
        String token = login.getSessionToken();
        String partner = login.getChannelPartnerID();
        // 90,500 ms is listed below as "00:01:30", with the half second dropped. The promo saved
        // at 0 does not appear, so the list holds one item.
        Result<NormalResponse> saved = call(l -> hbo.addContinueWatch(token, partner, "0", "E1", "episode", "S1", 90_500, "incomplete", l));
        assertEquals(200, saved.value.getCode());
        HboTestBase.<NormalResponse>call(l -> hbo.addContinueWatch(token, partner, "0", "P1", "promo", "S1", 0, "incomplete", l));
        Result<List<ContinueWatchItem>> items = call(l -> hbo.getContinueWatches(token, partner, "0", null, "en", l));
        assertEquals(1, items.value.size());
        assertEquals("00:01:30", items.value.get(0).getResumeTime());
        Result<Response> removed = call(l -> hbo.deleteContinueWatch(token, partner, "0", "E1", l));
        assertTrue(removed.value.isSuccessful());
        // Filtering by "E1" after its deletion gives an empty list, not an error.
        Result<List<ContinueWatchItem>> none = call(l -> hbo.getContinueWatches(token, partner, "0", "E1", "en", l));
        assertTrue(none.value.isEmpty());
    }

    @Test
    public void parentalControl() {
        LoginResp login = signIn();
        String token = login.getSessionToken();
        String partner = login.getChannelPartnerID();
        // The first update moves the PIN to 1234 and the level to 13. The second passes "0000"
        // again in the same place, now that the PIN is 1234, and is refused with 400.
        Result<UpdateParentalControlResp> updated = call(l -> hbo.updateParentalControl(token, partner, "0000", "1234", "13", l));
        assertEquals("1", updated.value.getResponseCode());
        Result<UpdateParentalControlResp> wrongPin = call(l -> hbo.updateParentalControl(token, partner, "0000", "9999", "7", l));
        assertEquals(400, code(wrongPin.error));
        Result<ParentalControlResp> control = call(l -> hbo.getParentalControl(token, partner, "0", l));
        assertEquals("13", control.value.getParentalControlLevel());
        assertTrue(HboTestBase.<Boolean>call(l -> hbo.validateParentalControlPIN("1234", control.value, l)).value);
        assertFalse(HboTestBase.<Boolean>call(l -> hbo.validateParentalControlPIN("0000", control.value, l)).value);
        // At level 13, "M18" needs the PIN and "PG" does not.
        assertTrue(HboTestBase.<Boolean>call(l -> hbo.isNeedParentalControl("M18", control.value, l)).value);
        assertFalse(HboTestBase.<Boolean>call(l -> hbo.isNeedParentalControl("PG", control.value, l)).value);
        Result<List<ClassificationLevel>> levels = call(l -> hbo.getParentalControlClassification(l));
        assertEquals("M18", levels.value.get(4).getName());
        // the cached control answers when the backend refuses
        Result<ParentalControlResp> cached = call(l -> hbo.getParentalControl("expired", partner, "0", l));
        assertEquals("1234", cached.value.getParentalControlPIN());
    }

    @Test
    public void devicesAndCancel() {
        // The same operator token keeps the same customer, while removing unique_id before each
        // sign-in registers it as a new device. Three sign-ins are accepted, and the fourth is
        // refused with 411.
        String operatorToken = "operator-devices";
        for (int i = 0; i < 3; i++) {
            HboSpUtils.remove("unique_id");
            HboTestBase.<LoginResp>call(l -> hbo.authenticateCustomerForOperator("Telkomsel_HBO", operatorToken, "0", l));
        }
        HboSpUtils.remove("unique_id");
        Result<LoginResp> refused = call(l -> hbo.authenticateCustomerForOperator("Telkomsel_HBO", operatorToken, "0", l));
        assertEquals(411, code(refused.error));
        Result<DeviceListResp> devices = call(l -> hbo.listDevice(l));
        assertEquals(3, devices.value.getResults().size());
        String oldest = devices.value.getResults().get(0).getSerialNo();
        // The first listed device is removed once; removing it again gives 404, and sign-in then
        // succeeds.
        assertEquals(200, HboTestBase.<NormalResponse>call(l -> hbo.deleteExceededDevice(oldest, l)).value.getCode());
        assertEquals(404, code(HboTestBase.<NormalResponse>call(l -> hbo.deleteExceededDevice(oldest, l)).error));
        assertTrue(HboTestBase.<LoginResp>call(l -> hbo.authenticateCustomerForOperator("Telkomsel_HBO", operatorToken, "0", l)).error == null);

        // This request is cancelled at once. waitFor(() -> true) idles the looper only once, after
        // which the dropped listener has received neither a value nor an error, while a new
        // request still succeeds.
        Result<LiveResp> dropped = new Result<>();
        hbo.listLives(HboSdk.mSessionToken, dropped);
        hbo.cancelAllRequest();
        waitFor(() -> true);
        Result<LiveResp> after = call(l -> hbo.listLives(HboSdk.mSessionToken, l));
        assertEquals(2, after.value.getResults().size());
        assertNull(dropped.value);
        assertNull(dropped.error);
    }

    private static Throwable failureOf(Throwable error) {
        // The one-element array lets the anonymous observer hand back what reached onFailure.
        Throwable[] failure = new Throwable[1];
        new ApiObserver<Object>() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onFailure(Throwable e) {
                failure[0] = e;
            }
        }.onError(error);
        return failure[0];
    }

    /**
     * A Retrofit HttpException with the given status and a JSON-typed body.
     */
    private static HttpException httpError(int code, String body) {
        return new HttpException(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body)));
    }

    @Test
    public void errorsBecomeCodesAndMessages() {
        // A plain-text body keeps the HTTP status and becomes the message as it stands.
        Throwable plain = failureOf(httpError(403, "User Download Limit Reached"));
        assertEquals(403, code(plain));
        assertEquals("User Download Limit Reached", message(plain));
        // a known message gets its own code whatever the status
        Throwable known = failureOf(httpError(400, "{\"msg\":\"Media content is already downloaded in current user device\"}"));
        assertEquals(408, code(known));
        // A code in the JSON body replaces the HTTP status: 500 becomes 404, with the "msg" field
        // as the message.
        Throwable withCode = failureOf(httpError(500, "{\"code\":404,\"msg\":\"Gone\"}"));
        assertEquals(404, code(withCode));
        assertEquals("Gone", message(withCode));
        // A failure that is not HTTP is reported as 400 with the exception's own message.
        Throwable notHttp = failureOf(new IOException("timeout"));
        assertEquals(400, code(notHttp));
        assertEquals("timeout", message(notHttp));
    }
}
