/*
 * Plays a PlayBackBean's stream in an ExoPlayer view, choosing the DRM setup and media source type
 * from its URL and license link, and reports playback to Conviva, the Onwards record SDK and
 * PlaybackAnalytics. preparePlay drives each playback: it releases the previous player, rebuilds
 * the event listener and track selector, builds the DRM manager and media source, then creates the
 * player and starts the analytics sessions. When tracks change, the player's mapped tracks become
 * TrackBean lists. Their codes are swapped for display names fetched through the API delegate, and
 * the lists go to the LanguageTrackView and the subclass's onTracks. Choices made in that view
 * come back through the change methods, which rewrite the shared DefaultTrackSelector's
 * parameters.
 */
package com.teldetor.sdk.player;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import playback.elk.sdk.bean.session.ElkSession;
import playback.elk.sdk.callback.OnwardsCallBack;
import playback.elk.sdk.core.OnwardsSdk;

import com.conviva.sdk.ConvivaSdkConstants;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.LocalMediaDrmCallback;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.R;
import com.teldetor.sdk.analytics.ConvivaSessionManager;
import com.teldetor.sdk.analytics.PlaybackAnalytics;
import com.teldetor.sdk.api.HboApiDelegate;
import com.teldetor.sdk.bean.PlayBackBean;
import com.teldetor.sdk.bean.TrackBean;
import com.teldetor.sdk.bean.UserInfo;
import com.teldetor.sdk.bean.response.LanguageMapBean;
import com.teldetor.sdk.common.StorageUtils;
import com.teldetor.sdk.listener.OnRespListener;
import com.teldetor.sdk.utils.HboSpUtils;
import com.teldetor.sdk.utils.LogUtils;
import com.teldetor.sdk.utils.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the reactions to tracks, errors, state changes and the back button; this class
 * holds one player, one track selector and one Onwards SDK instance, and each preparePlay replaces
 * the player and selector wholesale.
 */
abstract class BaseHboPlayerView extends PlayerView implements View.OnClickListener {

    private static final String TAG = "HboSdk";

    /**
     * These serve both as renderer indexes into the track selector's mapped track info and as keys
     * into the language map returned by the API delegate, where audio names sit under 1 and
     * subtitle names under 2.
     */
    public static final int VIDEO_RENDERER_INDEX = 0;
    public static final int AUDIO_RENDERER_INDEX = 1;
    public static final int SUBTITLE_RENDERER_INDEX = 2;

    private TextView mTvContentTitle;
    private TextView mTvContentSubTitle;
    private ImageView mIvSubtitle;
    private ImageView mIvBack;
    private ImageView mIvForward;
    private ImageView mIvRewind;
    /**
     * Created in code rather than found in the layout, added hidden, and made visible only by the
     * subtitle button.
     */
    private LanguageTrackView mLanguageTrackView;
    /**
     * setLoadingVisibility uses this without a null check, so initView must have inflated it
     * before any player state change arrives.
     */
    private View mLoadingView;

    /**
     * Rebuilt by every preparePlay and removed from the old player in releasePlayer, so the old
     * player stops calling it before the new one is made.
     */
    private Player.EventListener mEventListener;
    /**
     * Replaced on every preparePlay; getLanguageTrack and the change methods all read it, so they
     * need preparePlay to have run first.
     */
    private DefaultTrackSelector mTrackSelector;
    private SimpleExoPlayer mPlayer;
    private Context mContext;

    private HboApiDelegate mHboApiDelegate;

    public BaseHboPlayerView(Context context) {
        this(context, null);
    }

    public BaseHboPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // The Onwards SDK is built once per view with a 10000 ms connect timeout and the host from
        // HboSdk; later playbacks release and restart its recording instead of rebuilding it.
        OnwardsSdk.Builder builder = new OnwardsSdk.Builder().connectTimeOut(10000).host(HboSdk.getElkDomain());
        mOnwardsSdk = builder.build();

        mHboApiDelegate = new HboApiDelegate.Builder().build();
        // initView must run first: initData attaches click and selection listeners to the views it
        // found or created, and skips any that are null.
        initView();
        initData();
    }

    /**
     * Reads up to the first 12 bytes of the local file at drmPath and uses them both as the key
     * response of a LocalMediaDrmCallback and as the stored key set; if reading fails the
     * exception is printed and the manager is still built from the buffer.
     */
    private DrmSessionManager buildOfflineDrmSessionManager(String drmPath) {
        byte[] pemByte = new byte[12];
        try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(drmPath));
            bis.read(pemByte, 0, pemByte.length);
            bis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Map<String, String> optionalKeyRequestParameters = new HashMap<>();
        optionalKeyRequestParameters.put("securityLevel", "L3");
        LocalMediaDrmCallback localMediaDrmCallback = new LocalMediaDrmCallback(pemByte);
        DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder()
                .setKeyRequestParameters(optionalKeyRequestParameters)
                .build(localMediaDrmCallback);
        // Mode 0 is the library's playback mode; passing pemByte makes sessions use those bytes as
        // an offline key set rather than fetching a license.
        drmSessionManager.setMode(0, pemByte);
        return drmSessionManager;
    }

    /**
     * Fetches licenses over HTTP from drmUrl with the SDK's shared HttpDataSource factory; key
     * requests carry securityLevel=L3 just as in the offline path.
     */
    private DrmSessionManager buildOnlineDrmSessionManager(String drmUrl) {
        HttpDataSource.Factory mHttpDataSourceFactory = HboSdk.getDownloadApplicationInitiator().buildHttpDataSourceFactory();
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(drmUrl,
                mHttpDataSourceFactory);

        Map<String, String> optionalKeyRequestParameters = new HashMap<>();
        optionalKeyRequestParameters.put("securityLevel", "L3");
        DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder()
                .setKeyRequestParameters(optionalKeyRequestParameters)
                .build(drmCallback);
        return drmSessionManager;
    }

    /**
     * Picks the DRM source for one playback. Example: downloaded content whose pem file exists and
     * is non-empty uses that local path and gets the offline manager; a stream whose license link
     * starts with "http" gets the online manager; any URL containing ".m3u8" gets null, so its
     * media source is built without DRM.
     */
    private DrmSessionManager createDrmSessionManager(PlayBackBean playBackBean) {
        String drmPath = playBackBean.getLicenseLink();
        // Download state alone is not enough; the pem file derived from the play URL must also
        // exist and be non-empty before it replaces the license link.
        boolean isDownload = HboSdk.getDownloadApplicationInitiator().getDownloadAgency().isDownload(playBackBean.getContentId())
                && new File(StorageUtils.getPemFilePath(Uri.parse(playBackBean.getUrl()))).length() != 0
                && new File(StorageUtils.getPemFilePath(Uri.parse(playBackBean.getUrl()))).exists();
        if (isDownload) {
            drmPath = StorageUtils.getPemFilePath(Uri.parse(playBackBean.getUrl()));
        }
        String playUrl = playBackBean.getUrl();
        // A null URL is treated as empty so the ".m3u8" check below can run on it.
        if (playUrl == null) {
            playUrl = "";
        }
        drmPath = playUrl.contains(".m3u8") ? null : drmPath;
        // Null or empty means no DRM; null is returned and handed straight to the media source
        // factory.
        if (TextUtils.isEmpty(drmPath)) {
            return null;
        }

        // Any path starting with "http", which includes "https", is taken as a license server URL;
        // anything else is read as a local file.
        if (drmPath.startsWith("http")) {
            return buildOnlineDrmSessionManager(drmPath);
        } else {
            return buildOfflineDrmSessionManager(drmPath);
        }
    }

    /**
     * Chooses the source type from the URI through Util.inferContentType: for example a URI ending
     * in ".mpd" builds a DASH source, ".m3u8" an HLS source, and an unrecognised extension a
     * progressive source. drmSessionManager may be null here when createDrmSessionManager found no
     * DRM.
     */
    private MediaSource createLeafMediaSource(Uri uri, DrmSessionManager drmSessionManager, DataSource.Factory factory) {
        @C.ContentType int type = Util.inferContentType(uri, null);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        factory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        factory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(factory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(factory)
                        .setDrmSessionManager(drmSessionManager)
                        .createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Replaces each track's language with the display name of the first map entry whose code
     * matches case-insensitively; tracks with no match keep their code as the language. Example: a
     * track coded "AUDIO_en" takes the lang of an entry coded "audio_en". The input list is
     * changed in place and returned.
     */
    private List<TrackBean> getLanguageText(List<TrackBean> listTrackBean, List<LanguageMapBean> audioBeanList) {
        for (TrackBean trackBean : listTrackBean) {
            for (LanguageMapBean languageMapBean : audioBeanList) {
                if (trackBean.getCode().equalsIgnoreCase(languageMapBean.getCode())) {
                    trackBean.setLanguage(languageMapBean.getLang());
                    break;
                }
            }
        }
        return listTrackBean;
    }

    /**
     * Choices from the language panel go straight to the selector-changing methods, while the four
     * buttons share this view's onClick.
     */
    private void initData() {
        if (mLanguageTrackView != null) {
            mLanguageTrackView.setOnTrackLangSelectListener(new LanguageTrackView.onTrackLangSelectListener() {
                @Override
                public void onSubtitleLanguageSelect(TrackBean trackBean) {
                    changeSubtitleLanguageTrack(trackBean);
                }

                @Override
                public void onAudioLanguageSelect(TrackBean trackBean) {
                    changeAudioLanguageTrack(trackBean);
                }
            });
        }
        if (mIvSubtitle != null) {
            mIvSubtitle.setOnClickListener(this);
        }
        if (mIvBack != null) {
            mIvBack.setOnClickListener(this);
        }
        if (mIvForward != null) {
            mIvForward.setOnClickListener(this);
        }
        if (mIvRewind != null) {
            mIvRewind.setOnClickListener(this);
        }
    }

    private void initView() {
        mTvContentTitle = (TextView) this.findViewById(R.id.tv_content_title);
        mTvContentSubTitle = (TextView) this.findViewById(R.id.tv_content_subTitle);
        mIvSubtitle = findViewById(R.id.iv_subtitle);
        mIvBack = findViewById(R.id.iv_back);
        mIvForward = findViewById(R.id.iv_forward);
        mIvRewind = findViewById(R.id.iv_rewind);
        mLanguageTrackView = new LanguageTrackView(getContext());
        addView(mLanguageTrackView);
        mLanguageTrackView.setVisibility(View.GONE);
        // Inflated without attaching and then added explicitly; added after the track view, it is
        // drawn above it.
        mLoadingView = LayoutInflater.from(getContext()).inflate(R.layout.loading_layout, this, false);
        addView(mLoadingView);
    }

    private OnwardsSdk mOnwardsSdk;

    /**
     * Builds the listener that preparePlay attaches to the new player, so it must run before the
     * player is built.
     */
    private void setEventListener() {
        mEventListener = new Player.EventListener() {

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The subclass hears the error first; Conviva failures are caught so reporting
                // cannot break error handling.
                BaseHboPlayerView.this.onPlayerError(error);

                try {
                    ConvivaSessionManager.reportError(error.getLocalizedMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                LogUtils.d("HboSdk", "onPlayerStateChanged:" + playWhenReady + "--" + playbackState);
                // Only buffering and ready touch the loading view; idle and ended leave it as it
                // was.
                switch (playbackState) {
                    case Player.STATE_BUFFERING: {
                        setLoadingVisibility(true);
                        break;
                    }
                    case Player.STATE_READY: {
                        setLoadingVisibility(false);
                        break;
                    }
                }
                // After the loading view, the state goes to the subclass, then the Onwards SDK,
                // then Conviva.
                BaseHboPlayerView.this.onPlayerStateChanged(playWhenReady, playbackState);
                mOnwardsSdk.onPlayerStateChanged();
                onConvivaPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                LogUtils.d("HboSdk", "onTracksChanged");
                // The track lists are read now, before the asynchronous name request, so the
                // callback labels the tracks as they stood when this event fired.
                final List<TrackBean> videoLanguageTrack = getVideoLanguageTrack();
                final List<TrackBean> audioLanguageTrack = getAudioLanguageTrack();
                final List<TrackBean> subtitleLanguageTrack = getSubtitleLanguageTrack();
                // On error nothing is updated, so the language panel keeps its previous lists and
                // onTracks is not called for this change.
                mHboApiDelegate.getAudioAndSubtitleLangMapText(new OnRespListener<Map<Integer, List<LanguageMapBean>>>() {
                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onSuccess(Map<Integer, List<LanguageMapBean>> languageMapList) {
                        // The map is keyed by renderer index, so audio and subtitle names come
                        // from entries 1 and 2; video tracks keep their width labels.
                        List<LanguageMapBean> audioBeanList = languageMapList.get(AUDIO_RENDERER_INDEX);
                        List<LanguageMapBean> subtitleBeanList = languageMapList.get(SUBTITLE_RENDERER_INDEX);
                        List<TrackBean> listAudio = getLanguageText(audioLanguageTrack, audioBeanList);
                        List<TrackBean> listSubtitle = getLanguageText(subtitleLanguageTrack, subtitleBeanList);
                        if (mLanguageTrackView != null) {
                            mLanguageTrackView.setAudioLanguages(listAudio);
                        }
                        if (mLanguageTrackView != null) {
                            mLanguageTrackView.setSubtitleLanguages(listSubtitle);
                        }
                        onTracks(mTrackSelector, videoLanguageTrack, listAudio, listSubtitle);
                    }
                });
            }
        };
    }

    /**
     * A null or empty title or subtitle shows as empty text, clearing whatever the previous
     * playback set.
     */
    private void setTitleAndSubtitle(PlayBackBean playBackBean) {
        String title = playBackBean.getTitle();
        String subTitle = playBackBean.getSubTitle();
        if (mTvContentTitle != null) {
            mTvContentTitle.setText(TextUtils.isEmpty(title) ? "" : title);
        }

        if (mTvContentSubTitle != null) {
            mTvContentSubTitle.setText(TextUtils.isEmpty(subTitle) ? "" : subTitle);
        }
    }

    /**
     * Starts an Onwards record only when a network is available; session fields come from the
     * stored user bean, and the session stays null when none is stored. The callback reads mPlayer
     * live, giving position 0 and STATE_IDLE once the player is released.
     */
    private void startOnwardsSdkRecord(PlayBackBean playBackBean) {
        UserInfo userInfo = (UserInfo) HboSpUtils.getObject("user_bean");
        ElkSession elkSession = null;
        if (userInfo != null) {
            elkSession = new ElkSession();
            elkSession.setSessionToken(userInfo.getSessionToken());
            elkSession.setTerritory(userInfo.getTerritory());
            elkSession.setUserId(userInfo.getUserID());
            elkSession.setSpAccountId(userInfo.getSpAccountID());
        }
        if (getContext() != null && NetworkUtil.isNetWorkAvailable(getContext())) {
            mOnwardsSdk.startRecord(mContext, playBackBean.getContentId(), playBackBean.getType()
                    , playBackBean.getUrl(), playBackBean.isOnline(), playBackBean.isFree(), elkSession, new OnwardsCallBack() {
                        @Override
                        public long getPlayerPosition() {
                            if (mPlayer == null) {
                                return 0;
                            }
                            return mPlayer.getCurrentPosition();
                        }

                        @Override
                        public void hadDestroy(long durationTime, long playbackDuration, long screenOnTime, long watchDuration) {

                        }

                        @Override
                        public int getPlaybackState() {
                            return mPlayer == null ? Player.STATE_IDLE : mPlayer.getPlaybackState();
                        }

                        @Override
                        public boolean getPlayWhenReady() {
                            // Reports the play-when-ready flag, not whether frames are actually
                            // advancing.
                            return isPlaying();
                        }
                    });
            mOnwardsSdk.setVideoUrl(playBackBean.getUrl());
        }
    }

    /**
     * Called from the API delegate's success callback with the selector and the video, audio and
     * subtitle lists after their names are mapped.
     */
    abstract void onTracks(TrackSelector mTrackSelector, List<TrackBean> list_v, List<TrackBean> list_a, List<TrackBean> list_s);

    /**
     * Called first from the player's error callback, before the error is reported to Conviva.
     */
    abstract void onPlayerError(ExoPlaybackException error);

    /**
     * Called on every player state change, after the loading view is updated and before Onwards
     * and Conviva are told.
     */
    abstract void onPlayerStateChanged(boolean playWhenReady, int playbackState);

    public void removeEventListener(Player.EventListener listener) {
        if (mPlayer != null) {
            mPlayer.removeListener(listener);
        }
    }

    public List<TrackBean> getVideoLanguageTrack() {
        return getLanguageTrack(VIDEO_RENDERER_INDEX);
    }

    public List<TrackBean> getAudioLanguageTrack() {
        return getLanguageTrack(AUDIO_RENDERER_INDEX);
    }

    /**
     * Lists tracks the renderer at the given index fully supports, labelling video by width and
     * audio and subtitles by language, with an "AUDIO_" prefix on audio. Each bean keeps its
     * (group, track) pair for the change methods. Returns an empty list before any track info is
     * mapped.
     */
    public List<TrackBean> getLanguageTrack(int type) {
        List<TrackBean> trackBeanList = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(type);
            for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                TrackGroup trackGroup = trackGroups.get(groupIndex);

                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    // 4: the renderer fully supports this track
                    if (mappedTrackInfo.getTrackSupport(type, groupIndex, trackIndex) == 4) {
                        TrackBean trackBean = new TrackBean();
                        trackBean.setPair(Pair.create(groupIndex, trackIndex));
                        String title = "";
                        // Example: a 1920-wide video track is titled "1920", an audio track in
                        // "en" becomes "AUDIO_en", and a subtitle track in "en" stays "en".
                        if (type == VIDEO_RENDERER_INDEX) {
                            title = String.valueOf(trackGroup.getFormat(trackIndex).width);
                        } else {
                            title = trackGroup.getFormat(trackIndex).language;
                        }
                        // Tracks with no language are skipped; a video title is a number string,
                        // so it is never empty and never skipped here.
                        if (TextUtils.isEmpty(title)) continue;
                        if (type == AUDIO_RENDERER_INDEX) {
                            title = "AUDIO_" + title;
                        }
                        trackBean.setCode(title);
                        trackBean.setLanguage(title);
                        // Marked default only when selectionFlags is exactly 1, the library's
                        // default flag, with no other flag set.
                        trackBean.setDefault(trackGroup.getFormat(trackIndex).selectionFlags == 1);
                        // Adjacent tracks with the same label collapse into the later one: two
                        // consecutive "AUDIO_en" tracks leave only the second, with its pair.
                        // Duplicates that are not adjacent are all kept.
                        if (trackBeanList.size() > 0 && trackBeanList.get(trackBeanList.size() - 1).getLanguage().equals(trackBean.getLanguage())) {
                            trackBeanList.remove(trackBeanList.size() - 1);
                        }
                        trackBeanList.add(trackBean);
                    }
                }
            }
        }
        return trackBeanList;
    }

    public List<TrackBean> getSubtitleLanguageTrack() {
        return getLanguageTrack(SUBTITLE_RENDERER_INDEX);
    }

    /**
     * A bean with no pair clears the video override so the selector chooses on its own; otherwise
     * the given group and track are forced. The video renderer is never disabled here.
     */
    public void changeVideoLanguageTrack(TrackBean trackBean) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        TrackGroupArray videoGroups = mappedTrackInfo.getTrackGroups(VIDEO_RENDERER_INDEX);
        DefaultTrackSelector.ParametersBuilder parameters = mTrackSelector.buildUponParameters();

        Pair<Integer, Integer> pair = trackBean.getPair();
        if (pair == null) {
            parameters.clearSelectionOverride(VIDEO_RENDERER_INDEX, videoGroups);
        } else {
            parameters.setSelectionOverride(
                    VIDEO_RENDERER_INDEX,
                    videoGroups,
                    new DefaultTrackSelector.SelectionOverride(
                            /* groupIndex= */ pair.first,
                            /* trackIndex= */ pair.second));
        }
        mTrackSelector.setParameters(parameters);
    }

    /**
     * A bean with no pair or with group -1 turns audio off; any other pair re-enables the renderer
     * and forces that track. Re-enabling is needed because an earlier "off" choice stays in the
     * parameters this builds upon.
     */
    public void changeAudioLanguageTrack(TrackBean trackBean) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        TrackGroupArray audioGroup = mappedTrackInfo.getTrackGroups(AUDIO_RENDERER_INDEX);
        DefaultTrackSelector.ParametersBuilder parameters = mTrackSelector.buildUponParameters();

        Pair<Integer, Integer> pair = trackBean.getPair();
        if (pair == null) {
            parameters.setRendererDisabled(AUDIO_RENDERER_INDEX, true);
        } else if (pair.first == -1) {
            parameters.setRendererDisabled(AUDIO_RENDERER_INDEX, true);
        } else {
            parameters.setRendererDisabled(AUDIO_RENDERER_INDEX, false);
            parameters.setSelectionOverride(
                    AUDIO_RENDERER_INDEX,
                    audioGroup,
                    new DefaultTrackSelector.SelectionOverride(
                            /* groupIndex= */ pair.first,
                            /* trackIndex= */ pair.second));
        }

        mTrackSelector.setParameters(parameters);
    }

    /**
     * Same rules as audio, applied to the subtitle renderer: no pair or group -1 disables text,
     * any other pair re-enables it and forces that track.
     */
    public void changeSubtitleLanguageTrack(TrackBean trackBean) {
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = mTrackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo == null) {
            return;
        }
        TrackGroupArray textGroup = mappedTrackInfo.getTrackGroups(SUBTITLE_RENDERER_INDEX);
        DefaultTrackSelector.ParametersBuilder parameters = mTrackSelector.buildUponParameters();

        Pair<Integer, Integer> pair = trackBean.getPair();
        if (pair == null) {
            parameters.setRendererDisabled(SUBTITLE_RENDERER_INDEX, true);
        } else if (pair.first == -1) {
            parameters.setRendererDisabled(SUBTITLE_RENDERER_INDEX, true);
        } else {
            parameters.setRendererDisabled(SUBTITLE_RENDERER_INDEX, false);
            parameters.setSelectionOverride(
                    SUBTITLE_RENDERER_INDEX,
                    textGroup,
                    new DefaultTrackSelector.SelectionOverride(
                            /* groupIndex= */ pair.first,
                            /* trackIndex= */ pair.second));
        }
        mTrackSelector.setParameters(parameters);
    }

    /**
     * True whenever play-when-ready is set, even while buffering; false when there is no player.
     */
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.getPlayWhenReady();
    }

    public void setPlay(boolean isPlay) {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(isPlay);
        }
    }

    public void setLoadingVisibility(boolean isLoading) {
        mLoadingView.setVisibility(isLoading ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // Forward and rewind step by 10 seconds; the subtitle button hides the playback controls
        // and shows the language panel over the video.
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackBtnClick();
        } else if (id == R.id.iv_subtitle) {
            hideController();
            if (mLanguageTrackView != null) {
                mLanguageTrackView.setVisibility(VISIBLE);
            }
        } else if (id == R.id.iv_forward) {
            forward(10);
        } else if (id == R.id.iv_rewind) {
            rewind(10);
        }
    }

    /**
     * Called when the back button in the layout is clicked; this class does nothing else for it.
     */
    abstract void onBackBtnClick();

    /**
     * Can run with no player, as on the first preparePlay; every step checks for null except the
     * Onwards release. Pending API requests are cancelled, and the listener is removed before the
     * player is released, then the view is detached from it.
     */
    void releasePlayer() {
        if (mHboApiDelegate != null) {
            mHboApiDelegate.cancelAllRequest();
        }
        if (mEventListener != null) {
            removeEventListener(mEventListener);
        }
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            setPlayer(null);
        }
        mOnwardsSdk.release();

        try {
            // Conviva cleanup and PlaybackAnalytics stop share one try, so an exception from the
            // Conviva cleanup also skips stopping the tracking.
            ConvivaSessionManager.cleanupSession();
            PlaybackAnalytics.getInstance().stopTracking(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void preparePlay(boolean playWhenReady, PlayBackBean playBackBean) {
        this.preparePlay(playWhenReady, playBackBean, 0);
    }

    /**
     * Playback starts at position milliseconds when it is above 0; otherwise it starts from the
     * position the prepare step resets to.
     */
    public void preparePlay(boolean playWhenReady, PlayBackBean playBackBean, long position) {
        // Tears down any previous player, listener and analytics sessions first, so calling
        // preparePlay again switches content.
        releasePlayer();
        setEventListener();
        setTitleAndSubtitle(playBackBean);
        // The new selector must exist before the player is built so track queries and overrides
        // act on this player.
        mTrackSelector = new DefaultTrackSelector();
        DrmSessionManager drmSessionManager = createDrmSessionManager(playBackBean);
        DataSource.Factory dataSourceFactory = HboSdk.getDownloadApplicationInitiator().buildDataSourceFactory();

        MediaSource mediaSource = createLeafMediaSource(Uri.parse(playBackBean.getUrl()),
                drmSessionManager,
                dataSourceFactory);
        mPlayer = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(mTrackSelector).build();
        setPlayer(mPlayer);
        // Always true here, since setEventListener has just built a new listener; the analytics
        // listener is added only together with it.
        if (mEventListener != null) {
            mPlayer.addListener(mEventListener);
            mPlayer.addAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onDownstreamFormatChanged(AnalyticsListener.EventTime eventTime, MediaLoadData mediaLoadData) {

                    if (mediaLoadData != null && mediaLoadData.trackFormat != null) {
                        Format mFormatVideo = mediaLoadData.trackFormat;
                        // Example: a bitrate of 2500000 on an "mpeg" container passes and is
                        // reported as 2500; 64000 on an "mpeg" container is dropped, while any
                        // "video" container passes regardless of bitrate.
                        int bitrate = mediaLoadData.trackFormat.bitrate;

                        // Metrics are reported only when the container MIME type contains "video", or
                        // contains "mpeg" with a bitrate above 100000. Every other format returns
                        // here.
                        if (!(mFormatVideo.containerMimeType.contains("video") || (mFormatVideo.containerMimeType.contains("mpeg") && bitrate > 100000))) {
                            return;
                        }

                        // Example: a frame rate of 29.97 is reported as 29 after the int cast.
                        double frameRate = mFormatVideo.frameRate;
                        try {
                            // Track bitrate
                            ConvivaSessionManager.reportMetric("Conviva.playback_bitrate", bitrate / 1000);

                            // fall back to 25 fps when the frame rate is unknown
                            if (bitrate > 0 && frameRate <= 0.0) {
                                frameRate = 25.0;
                            }

                            // Track frame rate of content.
                            ConvivaSessionManager.reportMetric("Conviva.playback_frame_rate", (int) frameRate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSeekProcessed(AnalyticsListener.EventTime eventTime) {
                    try {
                        ConvivaSessionManager.reportMetric("Conviva.playback_seek_ended");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onVideoSizeChanged(AnalyticsListener.EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                    try {
                        ConvivaSessionManager.reportMetric("Conviva.playback_resolution", width, height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Prepares with position reset and state kept, then applies playWhenReady; a start
        // position is applied by seeking after prepare and reported to Conviva cut to an int of
        // milliseconds.
        mPlayer.prepare(mediaSource, true, false);
        mPlayer.setPlayWhenReady(playWhenReady);

        if (position > 0) {
            mPlayer.seekTo(position);
            try {
                ConvivaSessionManager.reportSeekStarted((int) position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The Onwards record starts only after the player exists, because its callback reads
        // mPlayer.
        startOnwardsSdkRecord(playBackBean);

        try {
            // create conviva session for playback
            ConvivaSessionManager.createSession(playBackBean, HboSdk.getDownloadApplicationInitiator().getDownloadAgency().isDownload(playBackBean.getContentId()));
            if (ConvivaSessionManager.getVideoAnalytics() != null) {
                ConvivaSessionManager.getVideoAnalytics().setPlayer(getPlayer());
            }

            PlaybackAnalytics.getInstance().startTracking(getContext(), playBackBean, "", mPlayer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a player; the seek start goes to Conviva as an int of milliseconds.
     */
    public void seekToPosition(long position) {
        if (mPlayer != null) {
            mPlayer.seekTo(position);
            try {
                ConvivaSessionManager.reportSeekStarted((int) position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: at 50000 ms of a 55000 ms video, forward(10) targets 60000 and is clamped to 55000.
     */
    public void forward(int seconds) {
        if (mPlayer != null) {
            long position = mPlayer.getCurrentPosition();
            long duration = mPlayer.getDuration();
            position += seconds * 1000;
            position = position <= duration ? position : duration;
            mPlayer.seekTo(position);
            try {
                ConvivaSessionManager.reportSeekStarted((int) position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: at 4000 ms, rewind(10) targets -6000 and is clamped to 0.
     */
    public void rewind(int seconds) {
        if (mPlayer != null) {
            long position = mPlayer.getCurrentPosition();
            position -= seconds * 1000;
            position = position >= 0 ? position : 0;
            mPlayer.seekTo(position);
            try {
                ConvivaSessionManager.reportSeekStarted((int) position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps player states to Conviva: idle and ended both report STOPPED, buffering reports
     * BUFFERING, and ready reports PLAYING or PAUSED depending on playWhenReady. Any Conviva
     * exception is printed and ignored.
     */
    public void onConvivaPlayerStateChanged(boolean playWhenReady, int playbackState) {
        try {
            switch (playbackState) {
                case Player.STATE_IDLE:
                    ConvivaSessionManager.reportPlayerState(ConvivaSdkConstants.PlayerState.STOPPED);
                    break;
                case Player.STATE_BUFFERING:
                    ConvivaSessionManager.reportPlayerState(ConvivaSdkConstants.PlayerState.BUFFERING);
                    break;
                case Player.STATE_READY:
                    if (playWhenReady) {
                        ConvivaSessionManager.reportPlayerState(ConvivaSdkConstants.PlayerState.PLAYING);
                    } else {
                        ConvivaSessionManager.reportPlayerState(ConvivaSdkConstants.PlayerState.PAUSED);
                    }
                    break;
                case Player.STATE_ENDED:
                    ConvivaSessionManager.reportPlayerState(ConvivaSdkConstants.PlayerState.STOPPED);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
