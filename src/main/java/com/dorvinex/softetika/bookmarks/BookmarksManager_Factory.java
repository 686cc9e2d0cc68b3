/*
 * Builds BookmarksManager objects from a Gson instance and a Context. get() fetches both from
 * providers, and newInstance takes them directly.
 */
package com.dorvinex.softetika.bookmarks;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BookmarksManager_Factory implements Factory<BookmarksManager> {
  private final Provider<Gson> gsonProvider;

  private final Provider<Context> contextProvider;

  public BookmarksManager_Factory(Provider<Gson> gsonProvider, Provider<Context> contextProvider) {
    this.gsonProvider = gsonProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BookmarksManager get() {
    // Gson is fetched before Context, matching the constructor's parameter order, and each call
    // returns a new manager.
    return newInstance(gsonProvider.get(), contextProvider.get());
  }

  public static BookmarksManager_Factory create(Provider<Gson> gsonProvider,
      Provider<Context> contextProvider) {
    return new BookmarksManager_Factory(gsonProvider, contextProvider);
  }

  public static BookmarksManager newInstance(Gson gson, Context context) {
    return new BookmarksManager(gson, context);
  }
}
