// Stand-in for Google Mobile Ads' (AdMob) InterstitialAd: no network or ad service on this
// machine; showing it does nothing visible. See README.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdsStandIn

class InterstitialAd private constructor() {

    companion object {
        /**
         * Calls back posted on the main looper: onAdFailedToLoad with AdsStandIn.loadError when it
         * is set, else onAdLoaded.
         */
        @Suppress("UNUSED_PARAMETER")
        fun load(context: Context, request: AdRequest, callback: InterstitialAdLoadCallback) {
            val error = AdsStandIn.loadError
            Handler(Looper.getMainLooper()).post {
                if (error != null) callback.onAdFailedToLoad(error)
                else callback.onAdLoaded(InterstitialAd())
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun show(activity: Activity) {
    }
}
