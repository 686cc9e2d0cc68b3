/*
 * Supplies BillingManager objects built from a Gson instance, a BillingRepository and a Context.
 * get() draws one value from each provider per call and hands them to newInstance. newInstance
 * calls the BillingManager constructor with them in the order gson, repository, context.
 */
package com.dorvinex.softetika.billing;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BillingManager_Factory implements Factory<BillingManager> {
  private final Provider<Gson> gsonProvider;

  private final Provider<BillingRepository> billingRepositoryProvider;

  private final Provider<Context> contextProvider;

  public BillingManager_Factory(Provider<Gson> gsonProvider,
      Provider<BillingRepository> billingRepositoryProvider, Provider<Context> contextProvider) {
    this.gsonProvider = gsonProvider;
    this.billingRepositoryProvider = billingRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public BillingManager get() {
    // This factory stores no instance, so every call constructs a separate BillingManager.
    return newInstance(gsonProvider.get(), billingRepositoryProvider.get(), contextProvider.get());
  }

  public static BillingManager_Factory create(Provider<Gson> gsonProvider,
      Provider<BillingRepository> billingRepositoryProvider, Provider<Context> contextProvider) {
    return new BillingManager_Factory(gsonProvider, billingRepositoryProvider, contextProvider);
  }

  public static BillingManager newInstance(Gson gson, BillingRepository billingRepository,
      Context context) {
    return new BillingManager(gson, billingRepository, context);
  }
}
