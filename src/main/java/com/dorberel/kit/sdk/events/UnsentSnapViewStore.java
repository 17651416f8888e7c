/*
 * Keeps pending snap-view events in SharedPreferences as one serialized string under a fixed key,
 * and sends batches to the EventApi together with a snapshot of device details and the client id.
 * saveEvents overwrites exactly what loadEvents reads back. Send results reach the caller through
 * EventStore.Callback as success, network error or other error.
 */
package com.dorberel.kit.sdk.events;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Debug;

import com.snap.kit.common.model.DeviceEnvironmentInfo;
import com.snap.kit.common.model.OsType;
import com.snap.kit.common.model.Types;
import com.snap.kit.sdk.model.SnapKitStorySnapView;
import com.snap.kit.sdk.model.SnapKitStorySnapViews;
import com.dorberel.kit.sdk.analytics.events.serialization.EventSerializer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public final class UnsentSnapViewStore implements EventStore<SnapKitStorySnapView> {

  private static final String EVENTS_STORAGE_KEY = "unsent_snap_view_events";

  private final SharedPreferences preferences;
  private final EventApi api;
  private final EventSerializer serializer;
  private final String clientId;

  UnsentSnapViewStore(
      SharedPreferences preferences,
      EventApi api,
      EventSerializer serializer, String clientId) {
    this.preferences = preferences;
    this.api = api;
    this.serializer = serializer;
    this.clientId = clientId;
  }

  @Override
  public final void saveEvents(List<RetryableEvent<SnapKitStorySnapView>> events) {
    // Replaces the whole stored list rather than appending to it; apply() writes to disk
    // asynchronously, but the in-memory preferences are updated at once, so a following loadEvents
    // sees the new value.
    preferences.edit().putString(EVENTS_STORAGE_KEY, serializer.serialize(events)).apply();
  }

  @Override
  public final void sendEvents(List<SnapKitStorySnapView> events, final EventStore.Callback callback) {

    // Device details are gathered afresh on every send; a null release or locale falls back to an
    // empty string, the emulator, rooted and app-modified flags are always sent as NONE, and
    // debugger state is sent as TRUE or FALSE.
    api.reportSnapViews(
        new SnapKitStorySnapViews.Builder().views(events)
            .device_environment_info(
                new DeviceEnvironmentInfo.Builder()
                    .os_type(OsType.Enum.ANDROID)
                    .os_version(Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "")
                    .device_model(Build.MODEL)
                    .cpu_architecture(System.getProperty("os.arch"))
                    .locale((Locale.getDefault() != null ? Locale.getDefault().toString(): ""))
                    .is_debugger_attached(Debug.isDebuggerConnected() ? Types.Trilean.TRUE : Types.Trilean.FALSE)
                    .is_emulator(Types.Trilean.NONE)
                    .is_rooted(Types.Trilean.NONE)
                    .is_app_modified(Types.Trilean.NONE)
                    .build())
            .client_id(clientId)
            .build()).enqueue(new retrofit2.Callback<Void>() {
      @Override
      public void onResponse(Call<Void> call, Response<Void> response) {
        // For a non-2xx response the error body text is reported when it can be read; a missing
        // body (NullPointerException) or a failed read (IOException) falls back to a generic
        // message.
        if (response.isSuccessful()) {
          callback.onSuccess();
        } else {
          try {
            callback.onError(new Error(response.errorBody().string()));
          } catch (IOException | NullPointerException e) {
            callback.onError(new Error("response unsuccessful"));
          }
        }
      }

      @Override
      public void onFailure(Call<Void> call, Throwable t) {
        // Transport failures that surface as IOException go to onNetworkError; any other throwable
        // is wrapped in an Error and passed to onError.
        if (t instanceof IOException) {
          callback.onNetworkError();
        } else {
          callback.onError(new Error(t));
        }
      }
    });
  }

  @Override
  public final List<RetryableEvent<SnapKitStorySnapView>> loadEvents() {
    // With nothing saved, null is handed to the deserializer, which decides what an empty store
    // yields.
    return serializer.deserialize(SnapKitStorySnapView.ADAPTER,
        preferences.getString(EVENTS_STORAGE_KEY, null));
  }
}
