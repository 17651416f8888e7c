/*
 * Assembles an EventQueue of OpMetric over OpMetricStorage, the scheduler and the lifecycle
 * tracker, starts it, and hands it out typed as EventSender. A new queue is built and started on
 * each get() call, so sharing one queue depends on how this binding is scoped.
 */
package com.dorberel.kit.sdk.events;

import com.dorberel.kit.sdk.core.metrics.model.OpMetric;

import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class OpMetricQueueFactory implements Factory<EventSender<OpMetric>> {

    private final Provider<OpMetricStorage> storageProvider;
    private final Provider<ScheduledExecutorService> scheduledExecutorServiceProvider;
    private final Provider<LifecycleTracker> lifecycleTrackerProvider;

    private OpMetricQueueFactory(Provider<OpMetricStorage> storageProvider,
                                 Provider<ScheduledExecutorService> scheduledExecutorServiceProvider,
                                 Provider<LifecycleTracker> lifecycleTrackerProvider) {
        this.storageProvider = storageProvider;
        this.scheduledExecutorServiceProvider = scheduledExecutorServiceProvider;
        this.lifecycleTrackerProvider = lifecycleTrackerProvider;
    }

    public static Factory<EventSender<OpMetric>> create(Provider<OpMetricStorage> storageProvider,
                                                        Provider<ScheduledExecutorService> scheduledExecutorServiceProvider,
                                                        Provider<LifecycleTracker> lifecycleTrackerProvider) {
        return new OpMetricQueueFactory(storageProvider, scheduledExecutorServiceProvider, lifecycleTrackerProvider);
    }

    @Override
    public final EventSender<OpMetric> get() {
        OpMetricStorage storage = storageProvider.get();
        ScheduledExecutorService scheduledExecutorService = scheduledExecutorServiceProvider.get();
        LifecycleTracker lifecycleTracker = lifecycleTrackerProvider.get();

        // The final argument is an int whose meaning is set by EventQueue; the ServerEvent queue
        // passes the same 10, while the Skate queue passes 1 in this slot.
        EventQueue<OpMetric> queue = new EventQueue<>(
                storage, scheduledExecutorService, lifecycleTracker, 10);

        // start() is called before the queue is returned, so whoever injects the sender never has
        // to start it.
        queue.start();
        return Preconditions.checkNotNull(queue, "Cannot return null from a non-@Nullable @Provides method");
    }
}
