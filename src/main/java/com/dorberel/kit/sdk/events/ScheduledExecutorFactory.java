/*
 * Hands out one shared factory instance whose get() creates a new single-thread scheduled executor
 * on every call, so one executor is shared only if the caller or the binding's scope keeps the
 * result.
 */
package com.dorberel.kit.sdk.events;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ScheduledExecutorFactory implements Factory<ScheduledExecutorService> {

  private static final ScheduledExecutorFactory INSTANCE = new ScheduledExecutorFactory();

  public static Factory<ScheduledExecutorService> create() {
    return INSTANCE;
  }

  @Override
  public final ScheduledExecutorService get() {
    return Preconditions.checkNotNull(Executors.newSingleThreadScheduledExecutor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
