/*
 * Fills the adsManager and billingManager fields of a RewardDialog that was constructed elsewhere
 * and handed in. injectMembers reads both providers and delegates to two static setters, which can
 * also be called on their own with values already at hand.
 */
package com.dorvinex.softetika.ads;

import com.dorvinex.softetika.billing.BillingManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RewardDialog_MembersInjector implements MembersInjector<RewardDialog> {
  private final Provider<AdsManager> adsManagerProvider;

  private final Provider<BillingManager> billingManagerProvider;

  public RewardDialog_MembersInjector(Provider<AdsManager> adsManagerProvider,
      Provider<BillingManager> billingManagerProvider) {
    this.adsManagerProvider = adsManagerProvider;
    this.billingManagerProvider = billingManagerProvider;
  }

  public static MembersInjector<RewardDialog> create(Provider<AdsManager> adsManagerProvider,
      Provider<BillingManager> billingManagerProvider) {
    return new RewardDialog_MembersInjector(adsManagerProvider, billingManagerProvider);
  }

  @Override
  public void injectMembers(RewardDialog instance) {
    // The ads manager is set before the billing manager. Both setters write the fields directly,
    // so those fields must be visible within this package.
    injectAdsManager(instance, adsManagerProvider.get());
    injectBillingManager(instance, billingManagerProvider.get());
  }

  public static void injectAdsManager(RewardDialog instance, AdsManager adsManager) {
    instance.adsManager = adsManager;
  }

  public static void injectBillingManager(RewardDialog instance, BillingManager billingManager) {
    instance.billingManager = billingManager;
  }
}
