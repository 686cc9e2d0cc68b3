/*
 * Sets the gson field on an already constructed BookmarksDialog, taking the value from a Gson
 * provider.
 */
package com.dorvinex.softetika.bookmarks;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BookmarksDialog_MembersInjector implements MembersInjector<BookmarksDialog> {
  private final Provider<Gson> gsonProvider;

  public BookmarksDialog_MembersInjector(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<BookmarksDialog> create(Provider<Gson> gsonProvider) {
    return new BookmarksDialog_MembersInjector(gsonProvider);
  }

  @Override
  public void injectMembers(BookmarksDialog instance) {
    // The provider is queried on every injection, so injecting twice may assign a different Gson
    // object if the provider does not reuse one.
    injectGson(instance, gsonProvider.get());
  }

  public static void injectGson(BookmarksDialog instance, Gson gson) {
    instance.gson = gson;
  }
}
