/*
 * Fills the gson field of an already created ContentsDialog from a Gson provider, either through
 * injectMembers or through the static injectGson.
 */
package com.dorvinex.softetika.contents;

import com.google.gson.Gson;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContentsDialog_MembersInjector implements MembersInjector<ContentsDialog> {
  private final Provider<Gson> gsonProvider;

  public ContentsDialog_MembersInjector(Provider<Gson> gsonProvider) {
    this.gsonProvider = gsonProvider;
  }

  public static MembersInjector<ContentsDialog> create(Provider<Gson> gsonProvider) {
    return new ContentsDialog_MembersInjector(gsonProvider);
  }

  @Override
  public void injectMembers(ContentsDialog instance) {
    // Each injection makes one provider call, and the injector stores nothing besides the
    // provider.
    injectGson(instance, gsonProvider.get());
  }

  public static void injectGson(ContentsDialog instance, Gson gson) {
    instance.gson = gson;
  }
}
