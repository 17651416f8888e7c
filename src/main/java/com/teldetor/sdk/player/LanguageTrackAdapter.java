/*
 * Shows track languages in a RecyclerView, painting the selected row white and every other row
 * gray. Tapping a different row moves the selection and reports the row's index and track to the
 * listener. Tapping the row already selected does nothing. setTrackLanguages swaps in a new list
 * and redraws everything; on its first call for renderer index 1 it preselects the last entry.
 */
package com.teldetor.sdk.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teldetor.sdk.R;
import com.teldetor.sdk.bean.TrackBean;

import java.util.List;

public class LanguageTrackAdapter extends RecyclerView.Adapter<LanguageTrackAdapter.LanguageTrackViewHolder> {

    private List<TrackBean> mTrackBeanList;
    /**
     * Index of the highlighted row; it starts at 0, so the first row shows as selected until
     * something changes it.
     */
    private int mSelectPosition = 0;
    private OnTrackLangClickListener mOnTrackLangClickListener;
    /**
     * Makes the preselection in setTrackLanguages happen once, so later list updates keep whatever
     * the user picked.
     */
    private boolean isFirstTime = true;
    private int mRendererIndex;

    public LanguageTrackAdapter(int rendererIndex) {
        mRendererIndex = rendererIndex;
    }

    public interface OnTrackLangClickListener {
        void onTrackLanguageClick(int selectedIndex, TrackBean trackBean);
    }

    @NonNull
    @Override
    public LanguageTrackAdapter.LanguageTrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_track_language, parent, false);
        LanguageTrackViewHolder trackViewHolder = new LanguageTrackViewHolder(itemView);
        return trackViewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull LanguageTrackAdapter.LanguageTrackViewHolder holder, int position) {
        TrackBean trackBean = mTrackBeanList.get(position);
        holder.mTvTrackLanguage.setText(trackBean.getLanguage());
        if (position == mSelectPosition) {
            holder.mTvTrackLanguage.setTextColor(holder.mTvTrackLanguage.getResources().getColor(R.color.colorWhite));
        } else {
            holder.mTvTrackLanguage.setTextColor(holder.mTvTrackLanguage.getResources().getColor(R.color.colorGray2));
        }
        // A new click listener is set on every bind, so a recycled view always reports the
        // position and track it currently shows.
        holder.mTvTrackLanguage.setOnClickListener((View v) -> {
            selectTrack(position, trackBean, v);
        });
    }

    private void selectTrack(int position, TrackBean trackBean, View v) {
        // Repeated taps on the current row return here, so the listener only hears about real
        // changes.
        if (mSelectPosition == position) {
            return;
        }
        mSelectPosition = position;
        if (mOnTrackLangClickListener != null) {
            mOnTrackLangClickListener.onTrackLanguageClick(position, trackBean);
        }
    }


    @Override
    public int getItemCount() {
        // Stays 0 until setTrackLanguages first runs, so no row is bound while the list is still
        // null.
        return mTrackBeanList == null ? 0 : mTrackBeanList.size();
    }

    class LanguageTrackViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTrackLanguage;

        LanguageTrackViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTrackLanguage = itemView.findViewById(R.id.tv_track_language);
        }
    }

    public void setTrackLanguageListener(OnTrackLangClickListener listener) {
        mOnTrackLangClickListener = listener;
    }

    public void setTrackLanguages(List<TrackBean> trackBeanList) {
        // With 3 tracks on renderer 1, the first call sets mSelectPosition to 2. An empty list
        // would give -1 and leave no row highlighted. A null list throws here on that first call.
        if (isFirstTime && mRendererIndex == 1) {
            //默认选中最后一项  注意：只是选中，不要发布监听
            mSelectPosition = trackBeanList.size() - 1;
            isFirstTime = false;
        }
        mTrackBeanList = trackBeanList;
        notifyDataSetChanged();
    }
}
