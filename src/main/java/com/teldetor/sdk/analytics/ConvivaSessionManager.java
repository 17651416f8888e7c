/*
 * Sends playback analytics to the Conviva SDK through static state shared by all of its methods.
 * getVideoAnalytics builds one video analytics object on first use and returns the same one after
 * that. createSession fills a metadata map from the saved user info and the playback bean, and it
 * reports a playback request only when the content id changes. cleanupSession reports the end of
 * playback and clears the remembered id, and release tears everything down. Most entry points do
 * nothing while initialized is false, and exceptions from the SDK are logged rather than thrown.
 */
package com.teldetor.sdk.analytics;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.conviva.sdk.ConvivaAnalytics;
import com.conviva.sdk.ConvivaExperienceAnalytics;
import com.conviva.sdk.ConvivaSdkConstants;
import com.conviva.sdk.ConvivaVideoAnalytics;
import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.bean.PlayBackBean;
import com.teldetor.sdk.bean.UserInfo;
import com.teldetor.sdk.utils.HboSpUtils;
import com.teldetor.sdk.utils.LogUtils;
import com.teldetor.sdk.utils.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class ConvivaSessionManager {

    /**
     * Id of the content last reported as requested. createSession compares against it to decide
     * whether a new session starts, and cleanupSession resets it to null.
     */
    public static String currentContentId = null;
    public static boolean sessionActive = false;
    /**
     * Gate checked by most methods before they touch the SDK. release sets it back to false.
     */
    private static boolean initialized = false;
    /**
     * Cached by getVideoAnalytics and cleared by releaseExperienceAnalytics, so the next call
     * after a release builds a fresh object.
     */
    private static ConvivaVideoAnalytics videoAnalytics = null;


    /**
     * Forwards the key and values unchanged. The second getVideoAnalytics call returns the same
     * cached instance, so it builds nothing new.
     */
    public static void reportMetric(String key, Object... values) {
        if (!initialized) {
            return;
        }
        if (getVideoAnalytics() != null) {
            getVideoAnalytics().reportPlaybackMetric(key, values);
        }
    }

    public static void release() {
        if (!initialized) {
            return;
        }
        try {

            // Releases the cached video analytics first and then the SDK. Both flags are reset
            // even when either release throws.
            releaseExperienceAnalytics();
            ConvivaAnalytics.release();
        } catch (Exception e) {
            Log.e("ConvivaSessionManager", "Failed to release client");
        }
        sessionActive = false;
        initialized = false;
    }

    /**
     * Returns null while not initialized. Otherwise it builds the object once, tags it with player
     * framework info, and reuses it on later calls.
     */
    public static ConvivaVideoAnalytics getVideoAnalytics() {
        if (!initialized) {
            return null;
        }
        if (videoAnalytics == null) {
            videoAnalytics = ConvivaAnalytics.buildVideoAnalytics(HboSdk.getContext());
            Map<String, Object> playerInfoMap = new HashMap<>();
            playerInfoMap.put("Conviva.framework", "Exoplayer");
            playerInfoMap.put("Conviva.frameworkVersion", "2.9.5");
            videoAnalytics.setPlayerInfo(playerInfoMap);
        }
        return videoAnalytics;
    }


    /**
     * Runs without checking initialized. A null cache is skipped, and the field is cleared only
     * after release returns normally.
     */
    public static void releaseExperienceAnalytics() {
        try {
            ConvivaExperienceAnalytics experience = videoAnalytics;
            if (experience != null) {
                experience.release();
                videoAnalytics = null;
            }
        } catch (Exception e) {
            Log.e("ConvivaSessionManager", "Failed to release mPlayerStateManager");
        }
    }

    //创建Conviva会话
    public static void createSession(PlayBackBean playbackBean, boolean local) {

        // Needs an initialized client and a non-null bean; otherwise control falls through to the
        // error log at the end.
        if (initialized && playbackBean != null) {
            try {
                // A different content id while a session is active ends the old session first.
                // That sets currentContentId to null, so the later id check sees a change and
                // reports a new request.
                if (sessionActive && !playbackBean.getContentId().equals(currentContentId)) {
                    cleanupSession();
                }
            } catch (Exception e) {
                Log.e("ConvivaSessionManager", "Unable to cleanup session: " + e.toString());
            }
            try {
                Map<String, Object> map = new HashMap<>();
                UserInfo userInfo = (UserInfo) HboSpUtils.getObject("user_bean");
                // Without saved user info, the user fields are sent as empty strings rather than
                // left out.
                if (userInfo != null) {
                    map.put("Conviva.viewerId", userInfo.getSpAccountID());
                    map.put("PlayerSessionId", userInfo.getSessionToken());
                    map.put("UserAccount", userInfo.getUserID());
                } else {
                    map.put("Conviva.viewerId", "");
                    map.put("PlayerSessionId", "");
                    map.put("UserAccount", "");
                }

                String contentId;
                // Live content gets a "ch-" prefix on the lowercased id, so "ABC" becomes
                // "ch-abc"; other content keeps its id. The derived id feeds ExternalId and the
                // asset name, while ID keeps the raw id.
                if (playbackBean.isHboLive()) {
                    contentId = "ch-" + playbackBean.getContentId().toLowerCase();
                } else {
                    contentId = playbackBean.getContentId();
                }

                map.put("BusinessUnit", userInfo != null ? userInfo.getChannelPartnerID() : "");
                map.put("PlayerVersion", "2.12.2");
                map.put("DeviceModel", Build.MODEL);
                map.put("CountryName", userInfo != null ? userInfo.getTerritory() : "");
                map.put("DeviceVendor", Build.MANUFACTURER);
                map.put("EpisodeName", playbackBean.getSubTitle());
                map.put("EpisodeNumber", String.valueOf(playbackBean.getEpisodeNumber()));
                map.put("ExternalId", contentId);
                map.put("Genre", playbackBean.getGenre());
                map.put("IsTrailer", String.valueOf(playbackBean.isFree()));
                map.put("Language", "en");
                map.put("NetStatus", String.valueOf(NetworkUtil.getConnectedType(HboSdk.getContext())));
                map.put("Operator", userInfo != null ? userInfo.getChannelPartnerID() : "");
                map.put("Rating", playbackBean.getRating());
                map.put("Season", String.valueOf(playbackBean.getSeason()));
                map.put("SecondaryGenre", playbackBean.getSecondaryGenre());
                map.put("ServerHostName", HboSdk.getBackendDomain());
                map.put("ID", playbackBean.getContentId());
                map.put("c3.app.version", "1.0.55");
                // The asset name and Show use the subtitle when there is one, otherwise the title.
                // For example, id "ch-abc" with subtitle "Ep 1" gives "[ch-abc] Ep 1".
                if (playbackBean.getSubTitle() == null) {
                    map.put("Conviva.assetName", "[" + contentId + "] " + playbackBean.getTitle());
                    map.put("Show", playbackBean.getTitle());
                } else {
                    map.put("Conviva.assetName", "[" + contentId + "] " + playbackBean.getSubTitle());
                    map.put("Show", playbackBean.getSubTitle());
                }
                map.put("Conviva.playerName", "HBOGo_Android_Exoplayer");
                String url = playbackBean.getUrl();
                if (!TextUtils.isEmpty(url) && local) {
                    url = url.replace("http://", "file://");
                    url = url.replace("https://", "file://");
                }

                map.put("Conviva.streamUrl", url);

                if (local) {
                    map.put("Conviva.defaultResource", "OFFLINE_DOWNLOAD");
                } else {
                    // Streamed playback picks the resource by whether the URL contains
                    // "cloudfront". A null URL throws here and is caught below, so no request is
                    // reported.
                    map.put("Conviva.defaultResource", url.contains("cloudfront") ? "AWS" : "AKAMAI");
                }
                map.put("Conviva.isLive", playbackBean.isHboLive());
                // The bean duration is divided by 1000, so 5400000 gives 5400.
                map.put("Conviva.duration", playbackBean.getDuration() / 1000L);
                map.put("Conviva.encodedFrameRate", -1);
                LogUtils.d("ConvivaSessionManager", "duration:" + playbackBean.getDuration());
                // Only a non-null id that differs from the current one reports a request and marks
                // the session active. Repeating the same id keeps the running session.
                if (playbackBean.getContentId() != null && !playbackBean.getContentId().equals(currentContentId)) {
                    getVideoAnalytics().reportPlaybackRequested(map);
                    LogUtils.d("Player", "convivaSet Creating a session");
                    currentContentId = playbackBean.getContentId();
                    sessionActive = true;
                } else {
                    LogUtils.d("Player", "convivaSet use old session");
                }
                LogUtils.d("Player", "Session created attaching streamer" + getVideoAnalytics());
            } catch (Exception e) {
                Log.e("ConvivaSessionManager", "Failed to create session");
                e.printStackTrace();
            }
            return;
        }
        Log.e("ConvivaSessionManager", "Unable to create session since client not initialized");
    }

    /**
     * The state is sent as a playback metric. Any exception, including a null analytics object, is
     * logged and swallowed.
     */
    public static void reportPlayerState(ConvivaSdkConstants.PlayerState state) {
        if (!initialized) {
            return;
        }
        try {
            getVideoAnalytics().reportPlaybackMetric("Conviva.playback_state", state);
        } catch (Exception e) {
            Log.e("ConvivaSessionManager", "Failed to set player state");
            e.printStackTrace();
        }
    }

    public static void reportError(String message) {
        if (!initialized) {
            return;
        }
        try {
            // The player is marked stopped before the fatal error is reported.
            reportPlayerState(ConvivaSdkConstants.PlayerState.STOPPED);
            getVideoAnalytics().reportPlaybackError(message, ConvivaSdkConstants.ErrorSeverity.FATAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the end of playback once per active session. The flags are reset even when reporting
     * fails, so a repeat call returns early.
     */
    public static void cleanupSession() {
        if (!initialized) {
            Log.w("ConvivaSessionManager", "Unable to clean session since client not initialized");
            return;
        }
        if (!sessionActive) {
            return;
        }

        LogUtils.d("ConvivaSessionManager", "cleanup session");

        try {
            getVideoAnalytics().reportPlaybackEnded();
        } catch (Exception e) {
            Log.e("ConvivaSessionManager", "Failed to cleanup");
            e.printStackTrace();
        }
        currentContentId = null;
        sessionActive = false;
    }

    /**
     * The seek position is sent as a metric, and nothing is sent when no analytics object exists.
     */
    public static void reportSeekStarted(int position) {
        if (!initialized) {
            return;
        }
        try {
            if (getVideoAnalytics() != null) {
                getVideoAnalytics().reportPlaybackMetric("Conviva.playback_seek_started", position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
