/*
 * Marks the application for Hilt, which injects the ads manager into it when the app is created.
 */
package com.dorvinex.softetika

import com.dorvinex.softetika.ads.AdsManager
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp
class App: Hilt_App () {
    @Inject
    lateinit var adsManager: AdsManager
}
