// Stand-in for Google Mobile Ads' (AdMob) RewardItem: no network or ad service on this machine.
// See README.
package com.google.android.gms.ads.rewarded

class RewardItem(val amount: Int, val type: String)
