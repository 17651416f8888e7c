/*
 * Stand-in for the in-house ELK playback SDK (no registry serves it): records one playback at a
 * time and posts a JSON report (event, session, time stamp) to the ELK host when the recording
 * starts, on each player state change and when it ends; the end hands the totals to the callback.
 */
package playback.elk.sdk.core;

import android.content.Context;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import playback.elk.sdk.bean.session.ElkSession;
import playback.elk.sdk.callback.OnwardsCallBack;

public class OnwardsSdk {
    private static final String[] STATES = {"", "Idle", "Buffering", "Playing", "Ended"};

    private final OkHttpClient client;
    private final String host;
    private final Gson gson = new Gson();
    private JsonObject event;
    private ElkSession session;
    private OnwardsCallBack callBack;
    private long startTime;
    private long playingSince;
    private long playbackDuration;

    public static class Builder {
        private int connectTimeOut;
        private String host;

        public Builder connectTimeOut(int connectTimeOut) {
            this.connectTimeOut = connectTimeOut;
            return this;
        }

        public Builder host(String host) {
            this.host = host;
            return this;
        }

        public OnwardsSdk build() {
            return new OnwardsSdk(this);
        }
    }

    private OnwardsSdk(Builder builder) {
        client = new OkHttpClient.Builder().connectTimeout(builder.connectTimeOut, TimeUnit.MILLISECONDS).build();
        host = builder.host;
    }

    public void startRecord(Context context, String contentId, String contentType, String url, boolean online,
                            boolean free, ElkSession session, OnwardsCallBack callBack) {
        release();
        event = new JsonObject();
        event.addProperty("app", context.getPackageName());
        event.addProperty("contentId", contentId);
        event.addProperty("contentType", contentType);
        event.addProperty("url", url);
        event.addProperty("online", online);
        event.addProperty("free", free);
        this.session = session;
        this.callBack = callBack;
        startTime = SystemClock.elapsedRealtime();
        playingSince = -1;
        playbackDuration = 0;
        report("Start");
    }

    public void setVideoUrl(String url) {
        if (event != null) {
            event.addProperty("url", url);
        }
    }

    public void onPlayerStateChanged() {
        if (callBack == null) {
            return;
        }
        int state = callBack.getPlaybackState();
        boolean playing = state == 3 && callBack.getPlayWhenReady();
        countPlayback(playing);
        report(state == 3 && !playing ? "Paused" : STATES[state]);
    }

    public void release() {
        if (callBack == null) {
            return;
        }
        countPlayback(false);
        long position = callBack.getPlayerPosition();
        report("Stop");
        long duration = SystemClock.elapsedRealtime() - startTime;
        OnwardsCallBack ended = callBack;
        callBack = null;
        ended.hadDestroy(duration, playbackDuration, duration, position);
    }

    private void countPlayback(boolean playing) {
        long now = SystemClock.elapsedRealtime();
        if (playingSince >= 0) {
            playbackDuration += now - playingSince;
        }
        playingSince = playing ? now : -1;
    }

    private void report(String state) {
        event.addProperty("state", state);
        event.addProperty("position", callBack.getPlayerPosition());
        JsonObject report = new JsonObject();
        report.add("event", event.deepCopy());
        report.add("session", gson.toJsonTree(session));
        report.addProperty("timestamp", System.currentTimeMillis());
        RequestBody body = RequestBody.create(MediaType.get("application/json"), report.toString());
        client.newCall(new Request.Builder().url(host).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
}
