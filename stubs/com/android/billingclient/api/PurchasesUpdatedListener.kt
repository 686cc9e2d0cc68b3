// Stand-in for Google Play Billing's PurchasesUpdatedListener: no Play Store on this machine.
// See README.
package com.android.billingclient.api

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}
