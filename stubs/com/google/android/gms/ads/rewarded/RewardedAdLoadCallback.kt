// Stand-in for Google Mobile Ads' (AdMob) RewardedAdLoadCallback: no network or ad service on this
// machine. See README.
package com.google.android.gms.ads.rewarded

import com.google.android.gms.ads.LoadAdError

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}

    open fun onAdFailedToLoad(error: LoadAdError) {}
}
