// Stand-in for Google Mobile Ads' (AdMob) OnUserEarnedRewardListener: no network or ad service on
// this machine. See README.
package com.google.android.gms.ads

import com.google.android.gms.ads.rewarded.RewardItem

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}
