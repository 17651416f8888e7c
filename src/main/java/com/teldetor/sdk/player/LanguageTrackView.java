/*
 * Shows two side-by-side lists, audio and subtitle, each driven by a LanguageTrackAdapter built
 * with the base player's renderer index. Tapping a row in either list hides the whole view and
 * passes the chosen TrackBean to the matching listener method; the adapter's index argument is not
 * used. The lists are filled through setAudioLanguages and setSubtitleLanguages.
 */
package com.teldetor.sdk.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teldetor.sdk.bean.TrackBean;

import java.util.List;

/**
 * The audio list beside the subtitle list. Choosing a row hands its track to the listener and
 * hides the view again.
 */
public class LanguageTrackView extends LinearLayout {

    public interface onTrackLangSelectListener {
        void onSubtitleLanguageSelect(TrackBean trackBean);

        void onAudioLanguageSelect(TrackBean trackBean);
    }

    private final LanguageTrackAdapter mAudioAdapter = new LanguageTrackAdapter(BaseHboPlayerView.AUDIO_RENDERER_INDEX);
    private final LanguageTrackAdapter mSubtitleAdapter = new LanguageTrackAdapter(BaseHboPlayerView.SUBTITLE_RENDERER_INDEX);
    private onTrackLangSelectListener mListener;

    public LanguageTrackView(Context context) {
        super(context);
        // Alpha 204 out of 255 gives about 80% opaque black over the video.
        setBackgroundColor(Color.argb(204, 0, 0, 0));
        // The order of these two calls puts audio to the left of subtitles in the default
        // horizontal layout.
        addList(mAudioAdapter);
        addList(mSubtitleAdapter);
        mAudioAdapter.setTrackLanguageListener((index, trackBean) -> {
            // The view hides even when no listener is set, so the selection is then lost.
            setVisibility(GONE);
            if (mListener != null) {
                mListener.onAudioLanguageSelect(trackBean);
            }
        });
        mSubtitleAdapter.setTrackLanguageListener((index, trackBean) -> {
            setVisibility(GONE);
            if (mListener != null) {
                mListener.onSubtitleLanguageSelect(trackBean);
            }
        });
    }

    private void addList(LanguageTrackAdapter adapter) {
        RecyclerView list = new RecyclerView(getContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // A width of 0 with weight 1 splits the width equally between the two lists.
        addView(list, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnTrackLangSelectListener(onTrackLangSelectListener listener) {
        mListener = listener;
    }

    public void setAudioLanguages(List<TrackBean> trackBeans) {
        mAudioAdapter.setTrackLanguages(trackBeans);
    }

    public void setSubtitleLanguages(List<TrackBean> trackBeans) {
        mSubtitleAdapter.setTrackLanguages(trackBeans);
    }
}
