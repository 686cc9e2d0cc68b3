/*
 * Turns a Webservice provider into BillingRepository instances: get() obtains the webservice and
 * passes it to newInstance, which constructs the repository.
 */
package com.dorvinex.softetika.billing;

import com.dorvinex.softetika.Webservice;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BillingRepository_Factory implements Factory<BillingRepository> {
  private final Provider<Webservice> webserviceProvider;

  public BillingRepository_Factory(Provider<Webservice> webserviceProvider) {
    this.webserviceProvider = webserviceProvider;
  }

  @Override
  public BillingRepository get() {
    // Nothing is cached here, so two calls give two repositories, each built around whatever
    // Webservice the provider returns.
    return newInstance(webserviceProvider.get());
  }

  public static BillingRepository_Factory create(Provider<Webservice> webserviceProvider) {
    return new BillingRepository_Factory(webserviceProvider);
  }

  public static BillingRepository newInstance(Webservice webservice) {
    return new BillingRepository(webservice);
  }
}
