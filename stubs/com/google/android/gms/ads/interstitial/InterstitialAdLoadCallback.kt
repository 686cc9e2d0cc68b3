// Stand-in for Google Mobile Ads' (AdMob) InterstitialAdLoadCallback: no network or ad service on
// this machine. See README.
package com.google.android.gms.ads.interstitial

import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAdLoadCallback {
    open fun onAdLoaded(ad: InterstitialAd) {}

    open fun onAdFailedToLoad(error: LoadAdError) {}
}
