/*
 * Builds an UnsentSnapViewStore from four providers: preferences, event API, serializer and client
 * id string. Each get() call resolves all four and creates a new store; unlike the other factories
 * here it skips Preconditions.checkNotNull, since a constructor call cannot yield null.
 */
package com.dorberel.kit.sdk.events;

import android.content.SharedPreferences;

import com.dorberel.kit.sdk.analytics.events.serialization.EventSerializer;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class UnsentSnapViewStoreFactory implements Factory<UnsentSnapViewStore> {

  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<EventApi> eventApiProvider;
  private final Provider<EventSerializer> eventSerializerProvider;
  /**
   * The client id arrives as a plain String provider, so whichever binding supplies it decides its
   * value; that value ends up in every snap-view report.
   */
  private final Provider<String> clientIdProvider;

  private UnsentSnapViewStoreFactory(Provider<SharedPreferences> preferencesProvider,
      Provider<EventApi> eventApiProvider,
      Provider<EventSerializer> eventSerializerProvider, Provider<String> clientIdProvider) {
    this.preferencesProvider = preferencesProvider;
    this.eventApiProvider = eventApiProvider;
    this.eventSerializerProvider = eventSerializerProvider;
    this.clientIdProvider = clientIdProvider;
  }

  public static Factory<UnsentSnapViewStore> create(Provider<SharedPreferences> preferencesProvider,
      Provider<EventApi> eventApiProvider,
      Provider<EventSerializer> eventSerializerProvider, Provider<String> clientIdProvider) {
    return new UnsentSnapViewStoreFactory(preferencesProvider, eventApiProvider, eventSerializerProvider,
        clientIdProvider);
  }

  @Override
  public final UnsentSnapViewStore get() {
    // All four providers are resolved on every call, in the store's constructor argument order.
    return new UnsentSnapViewStore(preferencesProvider.get(), eventApiProvider.get(),
        eventSerializerProvider.get(), clientIdProvider.get());
  }
}
