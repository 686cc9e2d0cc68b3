/*
 * Fills four MainActivity fields, adsManager, mainRepository, bookmarksManager and gson, from
 * providers held since construction. create is a static shortcut for the constructor.
 * injectMembers calls get once on each provider and passes the result to the matching static
 * setter, which only assigns the field.
 */
package com.dorvinex.softetika;

import com.google.gson.Gson;
import com.dorvinex.softetika.ads.AdsManager;
import com.dorvinex.softetika.bookmarks.BookmarksManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
    private final Provider<AdsManager> adsManagerProvider;
    private final Provider<MainRepository> mainRepositoryProvider;
    private final Provider<BookmarksManager> bookmarksManagerProvider;
    private final Provider<Gson> gsonProvider;

    public MainActivity_MembersInjector(
            Provider<AdsManager> adsManagerProvider,
            Provider<MainRepository> mainRepositoryProvider,
            Provider<BookmarksManager> bookmarksManagerProvider,
            Provider<Gson> gsonProvider) {
        this.adsManagerProvider = adsManagerProvider;
        this.mainRepositoryProvider = mainRepositoryProvider;
        this.bookmarksManagerProvider = bookmarksManagerProvider;
        this.gsonProvider = gsonProvider;
    }

    public static MembersInjector<MainActivity> create(
            Provider<AdsManager> adsManagerProvider,
            Provider<MainRepository> mainRepositoryProvider,
            Provider<BookmarksManager> bookmarksManagerProvider,
            Provider<Gson> gsonProvider) {
        return new MainActivity_MembersInjector(
                adsManagerProvider,
                mainRepositoryProvider,
                bookmarksManagerProvider,
                gsonProvider);
    }

    /**
     * Every call asks each provider afresh, so whether two calls yield the same objects depends on
     * how the providers cache, not on this class. Fields are set in declaration order, so a
     * provider that throws leaves the later fields unset.
     */
    @Override
    public void injectMembers(MainActivity instance) {
        injectAdsManager(instance, adsManagerProvider.get());
        injectMainRepository(instance, mainRepositoryProvider.get());
        injectBookmarksManager(instance, bookmarksManagerProvider.get());
        injectGson(instance, gsonProvider.get());
    }

    /**
     * Setters are public and static so one dependency can be assigned without building this
     * injector; no null check is made.
     */
    public static void injectAdsManager(MainActivity instance, AdsManager adsManager) {
        instance.adsManager = adsManager;
    }

    public static void injectMainRepository(MainActivity instance, MainRepository mainRepository) {
        instance.mainRepository = mainRepository;
    }

    public static void injectBookmarksManager(MainActivity instance,
            BookmarksManager bookmarksManager) {
        instance.bookmarksManager = bookmarksManager;
    }

    public static void injectGson(MainActivity instance, Gson gson) {
        instance.gson = gson;
    }
}
