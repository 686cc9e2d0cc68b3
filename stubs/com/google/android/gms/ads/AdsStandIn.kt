// Stand-in for the ad service behind Google Mobile Ads (AdMob): no network or ad service on this
// machine. This holds its state; by default every load succeeds. Only a test's own call changes
// it. See README.
package com.google.android.gms.ads

object AdsStandIn {
    /** When set, RewardedAd.load and InterstitialAd.load report this error instead of an ad. */
    var loadError: LoadAdError? = null
}
