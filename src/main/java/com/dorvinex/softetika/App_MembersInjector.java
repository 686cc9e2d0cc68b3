/*
 * Sets App's adsManager field from a provider: create wraps the provider, and injectMembers
 * fetches one AdsManager per call and stores it.
 */
package com.dorvinex.softetika;

import com.dorvinex.softetika.ads.AdsManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class App_MembersInjector implements MembersInjector<App> {
    private final Provider<AdsManager> adsManagerProvider;

    public App_MembersInjector(Provider<AdsManager> adsManagerProvider) {
        this.adsManagerProvider = adsManagerProvider;
    }

    public static MembersInjector<App> create(Provider<AdsManager> adsManagerProvider) {
        return new App_MembersInjector(adsManagerProvider);
    }

    @Override
    public void injectMembers(App instance) {
        injectAdsManager(instance, adsManagerProvider.get());
    }

    /**
     * Static, so code that already holds an AdsManager can set the field without a provider; a
     * null argument is stored without any check.
     */
    public static void injectAdsManager(App instance, AdsManager adsManager) {
        instance.adsManager = adsManager;
    }
}
