/*
 * Declares the method a component uses to fill RewardDialog's injected fields.
 */
package com.dorvinex.softetika.ads;

public interface RewardDialog_GeneratedInjector {
  void injectRewardDialog(RewardDialog rewardDialog);
}
