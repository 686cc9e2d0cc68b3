// Stand-in for Google Mobile Ads' (AdMob) AdView: no network or ad service on this machine; it
// loads nothing and only fills its slot with a plain background. See README.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

class AdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    init {
        setBackgroundColor(0xFFDDDDDD.toInt())
    }

    @Suppress("UNUSED_PARAMETER")
    fun loadAd(request: AdRequest) {
    }
}
