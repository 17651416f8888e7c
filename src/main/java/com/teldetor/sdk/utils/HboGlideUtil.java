/*
 * Loads a remote image into an ImageView through Glide, sized to the view's laid-out width and
 * height, and reports success or failure to a callback. The view's tag holds the Glide target that
 * is still loading. A new load first clears any target found there, and the target empties the tag
 * when it finishes, so at most one load per view is live. The request manager is resumed before
 * each load and paused again whenever a load ends or is cleared.
 */
package com.teldetor.sdk.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public class HboGlideUtil {

    private static final String TAG = "GlideUtils";

    public interface OnGlideLoadResult {
        void onSuccess();

        void onFailed();
    }

    /**
     * 在 post 回调中加载，以拿到imgView 大小
     */
    public static void loadImageFirst(ImageView imageView, int imgDefaultSource, String imgUrl, OnGlideLoadResult glideLoadSuccessCallback) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "GlideUtils loadImageFirst:  " + imgUrl);

                // 步骤1----------开始 ：如果之前有启动过目标，就结束掉
                Object tag = imageView.getTag();
                // A tag that is not a Target is left in place and is later overwritten by the new
                // target.
                if (tag != null && tag instanceof Target) {
                    Glide.with(imageView.getContext()).clear((Target) tag);
                    imageView.setTag(null);
                }
                // 步骤1----------结束 ：如果之前有启动过目标，就结束掉
                boolean activityDestroyed = false;
                // Only Activity contexts can be checked for destruction; for any other context the
                // load goes ahead.
                if (imageView.getContext() instanceof Activity) {
                    activityDestroyed = ((Activity) imageView.getContext()).isDestroyed();
                }
                // This early return comes after the old target was cleared and before any
                // placeholder is set, so the view keeps its current drawable.
                if (TextUtils.isEmpty(imgUrl) || activityDestroyed) {
                    return;
                }
                RequestManager requestManager = Glide.with(imageView.getContext());
                // Needed because every finished or cleared load pauses this manager; without
                // resuming, the new request would not start.
                requestManager.resumeRequests();
                //Glide请求配置
                RequestBuilder<Drawable> requestBuilder = Glide.get(imageView.getContext()).getRequestManagerRetriever().get(imageView).load(imgUrl);
                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                //缺省图设置
                if (imgDefaultSource != 0 && imgDefaultSource != -1) {
                    imageView.setImageResource(imgDefaultSource);
                }
                // The size is read when the posted runnable runs, after layout, so the request
                // matches the view's pixel size.
                requestBuilder.apply(options.override(imageView.getWidth(), imageView.getHeight()));
                SimpleTarget<Drawable> target = new SimpleTarget<Drawable>() {
                    // 加载失败时的回调
                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // errorDrawable may be null, which empties the view. The callback is
                        // called without a null check here and in onResourceReady, so a non-null
                        // callback is required.
                        imageView.setImageDrawable(errorDrawable);
                        imageView.setTag(null);
                        glideLoadSuccessCallback.onFailed();
                        requestManager.pauseRequests();
                    }

                    //资源准备就绪回调
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        imageView.setImageDrawable(resource);
                        imageView.setTag(null);
                        glideLoadSuccessCallback.onSuccess();
                        requestManager.pauseRequests();
                    }

                    // 回收资源的回调
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        requestManager.pauseRequests();
                    }
                };
                //步骤1--------开始：  放入目标容器
                imageView.setTag(target);
                //步骤1--------结束：  放入目标容器

                //步骤2----------开始：  用于设定通过上面的 满足特定条件的requestBuilder 启动目标，加载到指定 图片容器
                requestBuilder.into(target);
                //步骤2----------结束：  用于设定通过上面的 满足特定条件的requestBuilder 启动目标，加载到指定 图片容器

            }
        });
    }

}
