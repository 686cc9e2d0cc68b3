/*
 * Supplies one shared Webservice client for the whole app. Hilt keeps it in the singleton
 * component, and Webservice.Factory builds it from the injected Gson, so every consumer gets the
 * same instance.
 */
package com.dorvinex.softetika.dagger;

import com.dorvinex.softetika.Webservice;
import com.google.gson.Gson;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;
import javax.inject.Singleton;

/**
 * Provides the purchase server's client.
 */
@Module
@InstallIn(SingletonComponent.class)
public final class NetworkModule {
    /**
     * The private constructor means the module is never instantiated, and Dagger calls only the
     * static provider.
     */
    private NetworkModule() {
    }

    @Provides
    @Singleton
    public static Webservice provideWebservice(Gson gson) {
        return Webservice.Factory.create(gson);
    }
}
