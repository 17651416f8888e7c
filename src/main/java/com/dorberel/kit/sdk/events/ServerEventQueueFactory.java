/*
 * Builds an EventQueue of ServerEvent backed by EventStorage, the scheduler and the lifecycle
 * tracker, starts it, and returns it as the concrete EventQueue type rather than as an
 * EventSender. A new queue is created and started on each get() call.
 */
package com.dorberel.kit.sdk.events;

import com.dorberel.kit.sdk.analytics.events.storage.EventStorage;
import com.dorberel.kit.sdk.core.metrics.model.ServerEvent;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServerEventQueueFactory implements Factory<EventQueue<ServerEvent>> {

  private final Provider<EventStorage> storageProvider;
  private final Provider<ScheduledExecutorService> scheduledExecutorServiceProvider;
  private final Provider<LifecycleTracker> lifecycleTrackerProvider;

  private ServerEventQueueFactory(
      Provider<EventStorage> storageProvider,
      Provider<ScheduledExecutorService> scheduledExecutorServiceProvider,
      Provider<LifecycleTracker> lifecycleTrackerProvider) {
    this.storageProvider = storageProvider;
    this.scheduledExecutorServiceProvider = scheduledExecutorServiceProvider;
    this.lifecycleTrackerProvider = lifecycleTrackerProvider;
  }

  public static Factory<EventQueue<ServerEvent>> create(
      Provider<EventStorage> storageProvider,
      Provider<ScheduledExecutorService> scheduledExecutorServiceProvider,
      Provider<LifecycleTracker> lifecycleTrackerProvider) {
    return new ServerEventQueueFactory(storageProvider, scheduledExecutorServiceProvider, lifecycleTrackerProvider);
  }

  @Override
  public final EventQueue<ServerEvent> get() {
    // If these providers are unscoped, each call here may also yield new storage, scheduler and
    // tracker instances.
    EventStorage storage = storageProvider.get();
    ScheduledExecutorService scheduledExecutorService = scheduledExecutorServiceProvider.get();
    LifecycleTracker lifecycleTracker = lifecycleTrackerProvider.get();
    // The trailing 10 matches the OpMetric queue; the Skate queue passes 1 in this position.
    EventQueue<ServerEvent> queue =
        new EventQueue<>(storage, scheduledExecutorService, lifecycleTracker, 10);
    // The queue is started inside the factory, so consumers receive it already started and never
    // call start() themselves.
    queue.start();
    return Preconditions.checkNotNull(queue, "Cannot return null from a non-@Nullable @Provides method");
  }
}
