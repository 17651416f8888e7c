package com.teldetor.sdk.analytics2;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer2.p1;
import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.bean.PlayBackBean;
import com.teldetor.sdk.bean.UserInfo;
import com.teldetor.sdk.utils.HboSpUtils;
import com.mux.stats.sdk.core.m.c_2;
import com.mux.stats.sdk.core.m.d_2;
import com.mux.stats.sdk.core.m.e_2;
import com.mux.stats.sdk.core.m.f_2;
import com.mux.stats.sdk.core.m.g_2;
import com.mux.stats.sdk.muxstats.MuxSDKViewPresentation;
import com.mux.stats.sdk.muxstats.MuxStatsExoPlayer;

/**
 * Tracks one content id per player; the track, flag and resolution fields fall back to "na", "na",
 * true and "0p" whenever release() runs.
 */
public class MuxPlaybackTracker {
    private MuxStatsExoPlayer player;
    private String contentId = "";
    private String audioTrack = "na";
    private String subtitleTrack = "na";
    private boolean customFlag = true;          // default true
    private String resolution = "0p";   // default 0p

    public void startTracking(Context context, PlayBackBean contentBean, p1 ep) {
        startTracking(context, contentBean, ep, false);
    }

    public void setAudioTrack(String audioTrack) {
        // Null and "off" both become "na", so a change from one to the other is treated as no
        // change and nothing is pushed.
        if ("off".equals(audioTrack) || audioTrack == null)
            audioTrack = "na";
        // An unchanged track returns early, so repeated calls do not re-push custom data.
        if (this.audioTrack != null && this.audioTrack.equals(audioTrack))
            return;
        this.audioTrack = audioTrack;
        c_2 customData = new c_2();
        // Audio and subtitle are sent as one joined value, e.g. audio "en" with subtitle "na"
        // gives "en-na".
        customData.u(audioTrack.concat("-").concat(subtitleTrack));
        mergeCustomData(customData);
    }

    /**
     * For the content id already being tracked with a live player, the existing player gets the
     * new data. Any other id releases the old player and creates a new one.
     */
    public void startTracking(Context context, PlayBackBean contentBean, p1 ep, boolean isProgress) {
        UserInfo userInfo = null;
        // If the stored user cannot be read, tracking still starts and every user-dependent field
        // is left unset.
        try {
            userInfo = (UserInfo) HboSpUtils.getObject("user_bean");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String envKey = HboSdk.getMuxEnvKey();
        d_2 data = new d_2();
        data.s(buildPlayerData(userInfo, contentBean, isProgress));
        data.t(buildVideoData(contentBean));
        data.u(createMetadata());
        c_2 customData = buildCustomData(userInfo, contentBean);
        data.r(customData);
        if (this.contentId.equals(contentBean.getContentId()) && this.player != null) { // 断点续播
            this.player.l(data);
        } else { // 开始新的播放
            release();
            this.player = new MuxStatsExoPlayer(context, envKey, ep, data);
            this.player.j(MuxSDKViewPresentation.FULLSCREEN);
            // The content id is recorded only when a new player is built, so a resume keeps the
            // first id.
            this.contentId = contentBean.getContentId();
        }
    }

    private g_2 createMetadata() {
        return new g_2();
    }

    public void setSubtitleTrack(String subtitleTrack) {
        if (this.subtitleTrack != null && this.subtitleTrack.equals(subtitleTrack))
            return;
        this.subtitleTrack = subtitleTrack;
        c_2 customData = new c_2();
        customData.u(audioTrack.concat("-").concat(subtitleTrack));
        mergeCustomData(customData);
    }

    /**
     * Returns early only when both the resolution and the flag match. Only the flag is pushed; the
     * resolution is kept just for that comparison.
     */
    public void setResolution(String resolution, boolean customFlag) {
        if (this.resolution != null && this.resolution.equals(resolution) && this.customFlag == customFlag)
            return;
        this.resolution = resolution;
        this.customFlag = customFlag;
        c_2 customData = new c_2();
        customData.v(String.valueOf(customFlag));
        mergeCustomData(customData);
    }

    /**
     * Can be called with no player; the fields are still reset.
     */
    public void release() {
        if (player != null) {
            player.k();
            player = null;
        }
        this.audioTrack = "na";
        this.subtitleTrack = "na";
        this.customFlag = true;
        this.resolution = "0p";
    }

    private c_2 buildCustomData(UserInfo userInfo, PlayBackBean contentBean) {
        c_2 customData = new c_2();
        customData.s(contentBean.getRating());
        if (userInfo != null) {
            customData.t(userInfo.getChannelPartnerID());
        }
        customData.u(audioTrack.concat("-").concat(subtitleTrack));
        customData.v(String.valueOf(customFlag));
        Log.d("MuxAnalyze","CustomData1 ------------b> " + customData.n());
        Log.d("MuxAnalyze","CustomData2 ------------b> " + customData.o());
        Log.d("MuxAnalyze","CustomData3 ------------b> " + customData.p());
        Log.d("MuxAnalyze","CustomData4 ------------b> " + customData.q());
        return customData;
    }

    // Copies the non-null custom data fields onto the player's current data and pushes it back
    private void mergeCustomData(c_2 customData) {
        // With no player, the setters have already stored their values, and the next startTracking
        // reads them through buildCustomData.
        if (this.player == null) {
            return;
        }
        d_2 data = player.h();
        c_2 dataCustomData = data.n();
        if (dataCustomData == null) {
            dataCustomData = new c_2();
        }

        // Only non-null fields overwrite, so a track change keeps the rating and partner id
        // already set.
        if (customData.n() != null) {
            dataCustomData.s(customData.n());
            Log.d("MuxAnalyze","CustomData1 ------------a> " + dataCustomData.n());
        }
        if (customData.o() != null) {
            dataCustomData.t(customData.o());
            Log.d("MuxAnalyze","CustomData2 ------------a> " + dataCustomData.o());
        }
        if (customData.p() != null) {
            dataCustomData.u(customData.p());
            Log.d("MuxAnalyze","CustomData3 ------------a> " + dataCustomData.p());
        }
        if (customData.q() != null) {
            dataCustomData.v(customData.q());
            Log.d("MuxAnalyze","CustomData4 ------------a> " + dataCustomData.q());
        }
        data.r(dataCustomData);
        player.l(data);
    }

    private e_2 buildPlayerData(UserInfo userInfo, PlayBackBean contentBean, boolean isProgress) {
        e_2 data = new e_2();
        data.x(isProgress);
        if (userInfo != null) {
            data.B(userInfo.getSpAccountID());
        }
        data.z("Exo Player");
        data.A("2.12.2");
        return data;
    }

    private f_2 buildVideoData(PlayBackBean contentBean) {
        f_2 data = new f_2();
        // E.g. id "123" with no subtitle and title "Foo" gives "[123] Foo".
        data.J("[" + contentBean.getContentId() + "] " + (contentBean.getSubTitle() != null ? contentBean.getSubTitle() : contentBean.getTitle()));
        data.D(contentBean.getContentId());
        data.C(contentBean.isHboLive() ? "Live" : "VOD");
        data.F("en");
        data.I(contentBean.isHboLive() ? "LIVE" : "VOD");
        // The case-insensitive "episode" match is the only case that sets this field.
        if ("episode".equalsIgnoreCase(contentBean.getType())) {
            data.G(contentBean.getTitle());
        }
        data.H(contentBean.getUrl());
        data.E(contentBean.isHboLive());
        // Any URL containing "cloudfront" maps to "AWS"; a null URL or any other URL maps to
        // "AKAMAI".
        data.B(contentBean.getUrl() != null && contentBean.getUrl().contains("cloudfront") ? "AWS" : "AKAMAI");
        return data;
    }
}
