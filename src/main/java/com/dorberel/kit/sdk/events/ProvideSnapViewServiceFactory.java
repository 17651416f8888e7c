/*
 * Supplies a SnapViewService by having the provided NetworkClient create it for a fixed base
 * endpoint. get() fetches the client and builds a new service each time, and a null result becomes
 * a NullPointerException.
 */
package com.dorberel.kit.sdk.events;

import com.dorberel.kit.sdk.analytics.events.skate.SnapViewService;
import com.dorberel.kit.sdk.core.networking.NetworkClient;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideSnapViewServiceFactory implements Factory<SnapViewService> {

  private static final String SNAPKIT_ENDPOINT = "https://api.snapkit.com";

  private final Provider<NetworkClient> networkClientProvider;

  private ProvideSnapViewServiceFactory(Provider<NetworkClient> networkClientProvider) {
    this.networkClientProvider = networkClientProvider;
  }

  public static Factory<SnapViewService> create(Provider<NetworkClient> networkClientProvider) {
    return new ProvideSnapViewServiceFactory(networkClientProvider);
  }

  @Override
  public final SnapViewService get() {
    // The class literal fixes the returned type, and checkNotNull passes a non-null argument
    // through unchanged.
    return Preconditions.checkNotNull(
        networkClientProvider.get().createSnapViewService(SNAPKIT_ENDPOINT, SnapViewService.class),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
