/*
 * Builds a LifecycleTracker on the supplied scheduler and registers it for activity lifecycle
 * callbacks on the application, so it receives activity events from the moment it is created. Each
 * get() call creates and registers a new tracker.
 */
package com.dorberel.kit.sdk.events;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LifecycleTrackerFactory implements Factory<LifecycleTracker> {

  private final Provider<Context> contextProvider;
  private final Provider<ScheduledExecutorService> schedulerProvider;

  private LifecycleTrackerFactory(Provider<Context> contextProvider,
      Provider<ScheduledExecutorService> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.schedulerProvider = schedulerProvider;
  }

  public static Factory<LifecycleTracker> create(Provider<Context> contextProvider,
      Provider<ScheduledExecutorService> schedulerProvider) {
    return new LifecycleTrackerFactory(contextProvider, schedulerProvider);
  }

  @Override
  public final LifecycleTracker get() {
    Context context = contextProvider.get();
    ScheduledExecutorService scheduler = schedulerProvider.get();
    LifecycleTracker lifecycleTracker = new LifecycleTracker(scheduler);
    // Callbacks are registered on the Application, so the tracker hears about every activity and
    // not only the one whose context was supplied; an application context that is not an
    // Application would throw ClassCastException here.
    Application application = (Application) context.getApplicationContext();
    application.registerActivityLifecycleCallbacks(lifecycleTracker);
    return Preconditions.checkNotNull(lifecycleTracker,
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
