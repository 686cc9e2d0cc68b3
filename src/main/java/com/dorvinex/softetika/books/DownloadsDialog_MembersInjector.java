/*
 * Gives an existing DownloadsDialog its Gson: injectMembers reads the provider and writes the
 * result into the dialog's gson field.
 */
package com.dorvinex.softetika.books;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadsDialog_MembersInjector implements MembersInjector<DownloadsDialog> {
  private final Provider<Gson> gsonProvider;

  public DownloadsDialog_MembersInjector(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<DownloadsDialog> create(Provider<Gson> gsonProvider) {
    return new DownloadsDialog_MembersInjector(gsonProvider);
  }

  @Override
  public void injectMembers(DownloadsDialog instance) {
    injectGson(instance, gsonProvider.get());
  }

  /**
   * This can be called without a provider by code that already holds the Gson to assign.
   */
  public static void injectGson(DownloadsDialog instance, Gson gson) {
    instance.gson = gson;
  }
}
