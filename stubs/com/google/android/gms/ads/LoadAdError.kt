// Stand-in for Google Mobile Ads' (AdMob) LoadAdError: no network or ad service on this machine.
// See README.
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String)
