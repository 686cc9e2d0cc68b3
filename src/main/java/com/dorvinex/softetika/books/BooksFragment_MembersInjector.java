/*
 * Assigns a Gson to the gson field of an existing BooksFragment. injectMembers pulls the value
 * from the provider, and injectGson performs the direct field write.
 */
package com.dorvinex.softetika.books;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BooksFragment_MembersInjector implements MembersInjector<BooksFragment> {
  private final Provider<Gson> gsonProvider;

  public BooksFragment_MembersInjector(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<BooksFragment> create(Provider<Gson> gsonProvider) {
    return new BooksFragment_MembersInjector(gsonProvider);
  }

  @Override
  public void injectMembers(BooksFragment instance) {
    injectGson(instance, gsonProvider.get());
  }

  public static void injectGson(BooksFragment instance, Gson gson) {
    // This writes the field directly, so the fragment's gson field cannot be private.
    instance.gson = gson;
  }
}
