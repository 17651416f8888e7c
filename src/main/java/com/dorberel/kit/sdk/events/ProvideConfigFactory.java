/*
 * Supplies a ConfigService built by the provided NetworkClient against a fixed base endpoint,
 * creating a new service on each get() call; a null from the client is rejected with a
 * NullPointerException carrying the message below.
 */
package com.dorberel.kit.sdk.events;

import com.dorberel.kit.sdk.core.networking.NetworkClient;
import com.dorberel.kit.sdk.core.config.ConfigService;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProvideConfigFactory implements Factory<ConfigService> {

  /**
   * Same base address as the event and snap-view factories in this package; changing it here does
   * not change theirs.
   */
  private static final String SNAP_CONFIG_ENDPOINT = "https://api.snapkit.com";

  private final Provider<NetworkClient> networkClientProvider;

  private ProvideConfigFactory(Provider<NetworkClient> networkClientProvider) {
    this.networkClientProvider = networkClientProvider;
  }

  public static Factory<ConfigService> create(Provider<NetworkClient> networkClientProvider) {
    return new ProvideConfigFactory(networkClientProvider);
  }

  @Override
  public final ConfigService get() {
    return Preconditions.checkNotNull(
        networkClientProvider.get().createConfigService(SNAP_CONFIG_ENDPOINT, ConfigService.class),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
