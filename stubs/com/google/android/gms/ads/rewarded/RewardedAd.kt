// Stand-in for Google Mobile Ads' (AdMob) RewardedAd: no network or ad service on this machine;
// the "video" counts as watched at once. See README.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdsStandIn
import com.google.android.gms.ads.OnUserEarnedRewardListener

class RewardedAd private constructor() {

    companion object {
        /**
         * Calls back posted on the main looper: onAdFailedToLoad with AdsStandIn.loadError when it
         * is set, else onAdLoaded.
         */
        @Suppress("UNUSED_PARAMETER")
        fun load(context: Context, request: AdRequest, callback: RewardedAdLoadCallback) {
            val error = AdsStandIn.loadError
            Handler(Looper.getMainLooper()).post {
                if (error != null) callback.onAdFailedToLoad(error)
                else callback.onAdLoaded(RewardedAd())
            }
        }
    }

    /**
     * Reports RewardItem(1, "reward") to the listener, posted on the main looper.
     */
    @Suppress("UNUSED_PARAMETER")
    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        Handler(Looper.getMainLooper()).post {
            listener.onUserEarnedReward(RewardItem(1, "reward"))
        }
    }
}
