// Stand-in for Google Play Billing's PurchasesResult: no Play Store on this machine. See README.
package com.android.billingclient.api

data class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)
