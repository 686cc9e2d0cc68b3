// Stand-in for Google Play Billing's BillingClientStateListener: no Play Store on this machine.
// See README.
package com.android.billingclient.api

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)

    fun onBillingServiceDisconnected()
}
