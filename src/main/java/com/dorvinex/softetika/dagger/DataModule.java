/*
 * Binds app-wide objects in the singleton component. Because both providers are @Singleton, every
 * injection point shares one Gson and one SharedPreferences.
 */
package com.dorvinex.softetika.dagger;

import android.content.Context;
import android.content.SharedPreferences;
import com.dorvinex.softetika.ConstantsKt;
import com.google.gson.Gson;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;
import javax.inject.Singleton;

/**
 * Provides the app's Gson and its preferences file.
 */
@Module
@InstallIn(SingletonComponent.class)
public final class DataModule {
    /**
     * Never instantiated, since the providers are static and called without an instance.
     */
    private DataModule() {
    }

    @Provides
    @Singleton
    public static Gson provideGson() {
        return new Gson();
    }

    @Provides
    @Singleton
    public static SharedPreferences provideSharedPreferences(@ApplicationContext Context context) {
        // MODE_PRIVATE limits the file to this app. Its name comes from PREFS_FILE.
        return context.getSharedPreferences(ConstantsKt.PREFS_FILE, Context.MODE_PRIVATE);
    }
}
