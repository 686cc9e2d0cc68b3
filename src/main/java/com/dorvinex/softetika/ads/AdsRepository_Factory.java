/*
 * Creates AdsRepository objects backed by SharedPreferences. get() asks the provider for the
 * preferences, and newInstance accepts a preferences object already in hand.
 */
package com.dorvinex.softetika.ads;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdsRepository_Factory implements Factory<AdsRepository> {
  private final Provider<SharedPreferences> sharedPrefsProvider;

  public AdsRepository_Factory(Provider<SharedPreferences> sharedPrefsProvider) {
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public AdsRepository get() {
    // Each call builds a new repository around whatever SharedPreferences the provider returns at
    // that moment.
    return newInstance(sharedPrefsProvider.get());
  }

  public static AdsRepository_Factory create(Provider<SharedPreferences> sharedPrefsProvider) {
    return new AdsRepository_Factory(sharedPrefsProvider);
  }

  public static AdsRepository newInstance(SharedPreferences sharedPrefs) {
    return new AdsRepository(sharedPrefs);
  }
}
