// Stand-in for Google Mobile Ads' (AdMob) AdRequest: no network or ad service on this machine.
// See README.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
