/*
 * Reports playback of one content item at a time to Mux analytics by wrapping an ExoPlayer in a
 * MuxStatsExoPlayer. startTracking builds player, video, view and custom metadata from the stored
 * user and the content bean. When the same content comes back while a monitor exists, it updates
 * that monitor; otherwise it releases the old one and creates a new one. The track and resolution
 * setters keep their last values as shared state and push only the changed custom field into the
 * running monitor through mergeCustomData. release tears down the monitor and restores the
 * defaults, and startTracking calls it itself when content changes.
 */
package com.teldetor.sdk.analytics2;

import android.content.Context;
import android.util.Log;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.bean.PlayBackBean;
import com.teldetor.sdk.bean.UserInfo;
import com.teldetor.sdk.utils.HboSpUtils;
import com.mux.stats.sdk.core.model.CustomData;
import com.mux.stats.sdk.core.model.CustomerData;
import com.mux.stats.sdk.core.model.CustomerPlayerData;
import com.mux.stats.sdk.core.model.CustomerVideoData;
import com.mux.stats.sdk.core.model.CustomerViewData;
import com.mux.stats.sdk.muxstats.MuxSDKViewPresentation;
import com.mux.stats.sdk.muxstats.MuxStatsExoPlayer;

public class MuxPlaybackTracker {
    /**
     * Mux monitor for the current view; it is null before the first startTracking and after
     * release, and while null the setters only record their values.
     */
    private MuxStatsExoPlayer player;
    /**
     * Content id the current monitor was created for; release does not clear it, but a null player
     * still forces a new monitor even for the same id.
     */
    private String contentId = "";
    /**
     * Audio and subtitle values travel together as custom field 3 in the form audio-subtitle, e.g.
     * "en-na".
     */
    private String audioTrack = "na";
    private String subtitleTrack = "na";
    private boolean customFlag = true;          // default true
    private String resolution = "0p";   // default 0p

    public void startTracking(Context context, PlayBackBean contentBean, SimpleExoPlayer ep) {
        // Overload for a fresh start, so the resumed flag in the player data is false.
        startTracking(context, contentBean, ep, false);
    }

    public void setAudioTrack(String audioTrack) {
        // Both "off" and null map to "na"; putting the constant first in equals keeps the null
        // case from throwing.
        if ("off".equals(audioTrack) || audioTrack == null)
            audioTrack = "na";
        // An unchanged value returns early so an identical field 3 is not pushed again.
        if (this.audioTrack != null && this.audioTrack.equals(audioTrack))
            return;
        this.audioTrack = audioTrack;
        CustomData customData = new CustomData();
        // With subtitleTrack "zh", setAudioTrack("off") sends "na-zh".
        customData.setCustomData3(audioTrack.concat("-").concat(subtitleTrack));
        mergeCustomData(customData);
    }

    public void startTracking(Context context, PlayBackBean contentBean, SimpleExoPlayer ep, boolean isProgress) {
        UserInfo userInfo = null;
        try {
            // Any failure reading the stored user is printed and leaves userInfo null, which drops
            // the viewer id and custom field 2 but still tracks the view.
            userInfo = (UserInfo) HboSpUtils.getObject("user_bean");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String envKey = HboSdk.getMuxEnvKey();
        CustomerData data = new CustomerData();
        data.setCustomerPlayerData(buildPlayerData(userInfo, contentBean, isProgress));
        data.setCustomerVideoData(buildVideoData(contentBean));
        data.setCustomerViewData(createMetadata());
        CustomData customData = buildCustomData(userInfo, contentBean);
        data.setCustomData(customData);
        if (this.contentId.equals(contentBean.getContentId()) && this.player != null) { // 断点续播
            this.player.updateCustomerData(data);
        } else { // 开始新的播放
            // Releasing first ends the previous view and resets track, flag and resolution to
            // their defaults before the new monitor is created.
            release();
            this.player = new MuxStatsExoPlayer(context, envKey, ep, data);
            // Every new view is reported as fullscreen.
            this.player.presentationChange(MuxSDKViewPresentation.FULLSCREEN);
            this.contentId = contentBean.getContentId();
        }
    }

    private CustomerViewData createMetadata() {
        return new CustomerViewData();
    }

    public void setSubtitleTrack(String subtitleTrack) {
        // PlaybackAnalytics passes null when no subtitle is selected: "na", as release() sets.
        if (subtitleTrack == null)
            subtitleTrack = "na";
        // An unchanged value sends nothing, so repeated identical calls are cheap.
        if (this.subtitleTrack != null && this.subtitleTrack.equals(subtitleTrack))
            return;
        this.subtitleTrack = subtitleTrack;
        CustomData customData = new CustomData();
        customData.setCustomData3(audioTrack.concat("-").concat(subtitleTrack));
        mergeCustomData(customData);
    }

    /**
     * Only customFlag is sent, as custom field 4; resolution is kept just for the change check, so
     * a new resolution with the same flag still re-sends the same field 4.
     */
    public void setResolution(String resolution, boolean customFlag) {
        if (this.resolution != null && this.resolution.equals(resolution) && this.customFlag == customFlag)
            return;
        this.resolution = resolution;
        this.customFlag = customFlag;
        CustomData customData = new CustomData();
        customData.setCustomData4(String.valueOf(customFlag));
        mergeCustomData(customData);
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // These defaults match the field initializers, so the next view starts as a new tracker
        // would, apart from contentId.
        this.audioTrack = "na";
        this.subtitleTrack = "na";
        this.customFlag = true;
        this.resolution = "0p";
    }

    /**
     * Field 1 is the rating, field 2 the channel partner ID when a user is stored, field 3
     * audio-subtitle, and field 4 the flag as "true" or "false".
     */
    private CustomData buildCustomData(UserInfo userInfo, PlayBackBean contentBean) {
        CustomData customData = new CustomData();
        customData.setCustomData1(contentBean.getRating());
        if (userInfo != null) {
            customData.setCustomData2(userInfo.getChannelPartnerID());
        }
        customData.setCustomData3(audioTrack.concat("-").concat(subtitleTrack));
        customData.setCustomData4(String.valueOf(customFlag));
        Log.d("MuxAnalyze","CustomData1 ------------b> " + customData.getCustomData1());
        Log.d("MuxAnalyze","CustomData2 ------------b> " + customData.getCustomData2());
        Log.d("MuxAnalyze","CustomData3 ------------b> " + customData.getCustomData3());
        Log.d("MuxAnalyze","CustomData4 ------------b> " + customData.getCustomData4());
        return customData;
    }

    // Copies the non-null custom data fields onto the player's current data and pushes it back
    private void mergeCustomData(CustomData customData) {
        // Without a monitor the change is dropped here, but the caller has already stored the
        // value, so the next startTracking picks it up through buildCustomData.
        if (this.player == null) {
            return;
        }
        CustomerData data = player.getCustomerData();
        CustomData dataCustomData = data.getCustomData();
        // The monitor may hold no custom data yet, so merging starts from an empty object.
        if (dataCustomData == null) {
            dataCustomData = new CustomData();
        }

        if (customData.getCustomData1() != null) {
            dataCustomData.setCustomData1(customData.getCustomData1());
            Log.d("MuxAnalyze","CustomData1 ------------a> " + dataCustomData.getCustomData1());
        }
        if (customData.getCustomData2() != null) {
            dataCustomData.setCustomData2(customData.getCustomData2());
            Log.d("MuxAnalyze","CustomData2 ------------a> " + dataCustomData.getCustomData2());
        }
        if (customData.getCustomData3() != null) {
            dataCustomData.setCustomData3(customData.getCustomData3());
            Log.d("MuxAnalyze","CustomData3 ------------a> " + dataCustomData.getCustomData3());
        }
        if (customData.getCustomData4() != null) {
            dataCustomData.setCustomData4(customData.getCustomData4());
            Log.d("MuxAnalyze","CustomData4 ------------a> " + dataCustomData.getCustomData4());
        }
        data.setCustomData(dataCustomData);
        player.updateCustomerData(data);
    }

    private CustomerPlayerData buildPlayerData(UserInfo userInfo, PlayBackBean contentBean, boolean isProgress) {
        CustomerPlayerData data = new CustomerPlayerData();
        // isProgress marks the view as resumed.
        data.setResumed(isProgress);
        if (userInfo != null) {
            data.setViewerUserId(userInfo.getSpAccountID());
        }
        // Player name and version are fixed strings, not read from the running player.
        data.setPlayerName("Exo Player");
        data.setPlayerVersion("2.12.2");
        return data;
    }

    private CustomerVideoData buildVideoData(PlayBackBean contentBean) {
        CustomerVideoData data = new CustomerVideoData();
        // The title is the id in brackets plus the subtitle, falling back to the title when the
        // subtitle is null: id "123", subtitle null and title "Pilot" give "[123] Pilot".
        data.setVideoTitle("[" + contentBean.getContentId() + "] " + (contentBean.getSubTitle() != null ? contentBean.getSubTitle() : contentBean.getTitle()));
        data.setVideoId(contentBean.getContentId());
        data.setVideoStreamType(contentBean.isHboLive() ? "Live" : "VOD");
        data.setVideoLanguageCode("en");
        data.setVideoContentType(contentBean.isHboLive() ? "LIVE" : "VOD");
        // A series is set only for type "episode", matched in any case, and it takes the bean
        // title.
        if ("episode".equalsIgnoreCase(contentBean.getType())) {
            data.setVideoSeries(contentBean.getTitle());
        }
        data.setVideoSourceUrl(contentBean.getUrl());
        data.setVideoIsLive(contentBean.isHboLive());
        // A URL containing "cloudfront" is labelled AWS; anything else, including a null URL, is
        // AKAMAI.
        data.setVideoCdn(contentBean.getUrl() != null && contentBean.getUrl().contains("cloudfront") ? "AWS" : "AKAMAI");
        return data;
    }
}
