/*
 * Builds AdsManager objects from an AdsRepository, a BillingManager and a Context. get() takes one
 * value from each of three providers and passes them to newInstance. newInstance calls the
 * AdsManager constructor, so code that already holds the three objects can build one directly.
 */
package com.dorvinex.softetika.ads;

import android.content.Context;

import com.dorvinex.softetika.billing.BillingManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdsManager_Factory implements Factory<AdsManager> {
  private final Provider<AdsRepository> adsRepositoryProvider;

  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<Context> contextProvider;

  public AdsManager_Factory(Provider<AdsRepository> adsRepositoryProvider,
      Provider<BillingManager> billingManagerProvider, Provider<Context> contextProvider) {
    this.adsRepositoryProvider = adsRepositoryProvider;
    this.billingManagerProvider = billingManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public AdsManager get() {
    // The providers are read in constructor-argument order. The factory keeps no instance, so each
    // call returns a new AdsManager; the providers supplied decide whether its dependencies are
    // shared.
    return newInstance(adsRepositoryProvider.get(), billingManagerProvider.get(), contextProvider.get());
  }

  public static AdsManager_Factory create(Provider<AdsRepository> adsRepositoryProvider,
      Provider<BillingManager> billingManagerProvider, Provider<Context> contextProvider) {
    return new AdsManager_Factory(adsRepositoryProvider, billingManagerProvider, contextProvider);
  }

  public static AdsManager newInstance(AdsRepository adsRepository, BillingManager billingManager,
      Context context) {
    return new AdsManager(adsRepository, billingManager, context);
  }
}
