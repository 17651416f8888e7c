/*
 * Creates and starts an EventQueue of SkateEvent over SkateEventStorage, the scheduler and the
 * lifecycle tracker, and exposes it only through the EventSender type. Each get() call makes a new
 * queue, resolving all three providers at that moment.
 */
package com.dorberel.kit.sdk.events;

import com.dorberel.kit.sdk.analytics.events.skate.SkateEventStorage;
import com.dorberel.kit.sdk.core.metrics.model.SkateEvent;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the Skate event queue as an {@link EventSender}.
 */
public final class SkateEventQueueFactory implements Factory<EventSender<SkateEvent>> {

  /**
   * Providers are held instead of instances, so nothing is resolved until get() runs.
   */
  private final Provider<SkateEventStorage> storageProvider;
  private final Provider<ScheduledExecutorService> scheduledExecutorServiceProvider;
  private final Provider<LifecycleTracker> lifecycleTrackerProvider;

  private SkateEventQueueFactory(Provider<SkateEventStorage> storageProvider,
                                 Provider<ScheduledExecutorService> scheduledExecutorServiceProvider,
                                 Provider<LifecycleTracker> lifecycleTrackerProvider) {
    this.storageProvider = storageProvider;
    this.scheduledExecutorServiceProvider = scheduledExecutorServiceProvider;
    this.lifecycleTrackerProvider = lifecycleTrackerProvider;
  }

  public static Factory<EventSender<SkateEvent>> create(Provider<SkateEventStorage> storageProvider,
                                                        Provider<ScheduledExecutorService> scheduledExecutorServiceProvider,
                                                        Provider<LifecycleTracker> lifecycleTrackerProvider) {
    return new SkateEventQueueFactory(storageProvider, scheduledExecutorServiceProvider, lifecycleTrackerProvider);
  }

  @Override
  public final EventSender<SkateEvent> get() {
    SkateEventStorage storage = storageProvider.get();
    ScheduledExecutorService scheduledExecutorService = scheduledExecutorServiceProvider.get();
    LifecycleTracker lifecycleTracker = lifecycleTrackerProvider.get();

    // The 1 in the last slot is the only difference from the ServerEvent and OpMetric queue
    // factories, which pass 10; what the number controls is decided in EventQueue.
    EventQueue<SkateEvent> queue = new EventQueue<>(
        storage, scheduledExecutorService, lifecycleTracker, 1);

    // start() is called before returning, so whoever injects the sender never has to start it.
    queue.start();
    return Preconditions.checkNotNull(queue, "Cannot return null from a non-@Nullable @Provides method");
  }
}
