/*
 * Supplies an EventApi by asking the provided NetworkClient to build an event service for a fixed
 * base endpoint; each get() call fetches the client again and builds a new service, and a null
 * result becomes a NullPointerException carrying the message below.
 */
package com.dorberel.kit.sdk.events;

import com.dorberel.kit.sdk.core.networking.NetworkClient;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EventServiceFactory implements Factory<EventApi> {

  /**
   * Base address handed to the network client; the config and snap-view factories in this package
   * each hold their own copy of the same value.
   */
  private static final String SNAPKIT_ENDPOINT = "https://api.snapkit.com";

  private final Provider<NetworkClient> networkClientProvider;

  private EventServiceFactory(Provider<NetworkClient> networkClientProvider) {
    this.networkClientProvider = networkClientProvider;
  }

  public static Factory<EventApi> create(Provider<NetworkClient> networkClientProvider) {
    return new EventServiceFactory(networkClientProvider);
  }

  @Override
  public final EventApi get() {
    return Preconditions.checkNotNull(
        networkClientProvider.get().createEventService(SNAPKIT_ENDPOINT, EventApi.class),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
