/*
 * Builds a MainRepository from a SharedPreferences provider: get fetches one SharedPreferences per
 * call and passes it to newInstance, which runs the constructor, so every get returns a new
 * repository.
 */
package com.dorvinex.softetika;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainRepository_Factory implements Factory<MainRepository> {
    private final Provider<SharedPreferences> sharedPrefsProvider;

    public MainRepository_Factory(Provider<SharedPreferences> sharedPrefsProvider) {
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    @Override
    public MainRepository get() {
        return newInstance(sharedPrefsProvider.get());
    }

    public static MainRepository_Factory create(Provider<SharedPreferences> sharedPrefsProvider) {
        return new MainRepository_Factory(sharedPrefsProvider);
    }

    /**
     * Static, so callers already holding a SharedPreferences skip the provider.
     */
    public static MainRepository newInstance(SharedPreferences sharedPrefs) {
        return new MainRepository(sharedPrefs);
    }
}
