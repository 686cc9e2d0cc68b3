// Stand-in for Google Play Billing's SkuDetailsResult: no Play Store on this machine. See README.
package com.android.billingclient.api

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)
