/*
 * Supplies an existing ContentFragment with its gson, adsManager and billingManager fields from
 * three providers. injectMembers reads the providers in that order and passes each value to a
 * matching static setter, which writes the field directly. The setters can also be used alone when
 * the values are already at hand.
 */
package com.dorvinex.softetika.content;

import com.google.gson.Gson;
import com.dorvinex.softetika.ads.AdsManager;
import com.dorvinex.softetika.billing.BillingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContentFragment_MembersInjector implements MembersInjector<ContentFragment> {
  private final Provider<Gson> gsonProvider;

  private final Provider<AdsManager> adsManagerProvider;

  private final Provider<BillingManager> billingManagerProvider;

  public ContentFragment_MembersInjector(Provider<Gson> gsonProvider,
      Provider<AdsManager> adsManagerProvider, Provider<BillingManager> billingManagerProvider) {
    this.gsonProvider = gsonProvider;
    this.adsManagerProvider = adsManagerProvider;
    this.billingManagerProvider = billingManagerProvider;
  }

  public static MembersInjector<ContentFragment> create(Provider<Gson> gsonProvider,
      Provider<AdsManager> adsManagerProvider, Provider<BillingManager> billingManagerProvider) {
    return new ContentFragment_MembersInjector(gsonProvider, adsManagerProvider, billingManagerProvider);
  }

  @Override
  public void injectMembers(ContentFragment instance) {
    injectGson(instance, gsonProvider.get());
    // Each field gets its own provider call, and none of the values is derived from another.
    injectAdsManager(instance, adsManagerProvider.get());
    injectBillingManager(instance, billingManagerProvider.get());
  }

  public static void injectGson(ContentFragment instance, Gson gson) {
    instance.gson = gson;
  }

  public static void injectAdsManager(ContentFragment instance, AdsManager adsManager) {
    instance.adsManager = adsManager;
  }

  public static void injectBillingManager(ContentFragment instance,
      BillingManager billingManager) {
    // The field is written without a null check, so a null argument leaves the fragment with a
    // null billingManager.
    instance.billingManager = billingManager;
  }
}
