/*
 * Wraps the provided SharedPreferences in a SharedPreferencesStorage and calls initialize() on it
 * before handing it out, so consumers receive storage that has already been initialized; a new one
 * is built on each get() call.
 */
package com.dorberel.kit.sdk.events;

import android.content.SharedPreferences;

import com.dorberel.kit.sdk.analytics.events.storage.SharedPreferencesStorage;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class StorageFactory implements Factory<SharedPreferencesStorage> {

  private final Provider<SharedPreferences> preferencesProvider;

  private StorageFactory(Provider<SharedPreferences> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static Factory<SharedPreferencesStorage> create(Provider<SharedPreferences> preferencesProvider) {
    return new StorageFactory(preferencesProvider);
  }

  @Override
  public final SharedPreferencesStorage get() {
    SharedPreferences preferences = preferencesProvider.get();
    SharedPreferencesStorage storage = new SharedPreferencesStorage(preferences);
    // Calling initialize() here, rather than leaving it to consumers, keeps that required step
    // inside the factory.
    storage.initialize();
    return Preconditions.checkNotNull(storage, "Cannot return null from a non-@Nullable @Provides method");
  }
}
