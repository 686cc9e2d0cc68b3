// Stand-in for Google Play Billing's Kotlin extensions (billing-ktx): no Play Store on this
// machine; the answers come from PlayStoreStandIn. See README.
package com.android.billingclient.api

import com.android.billingclient.api.BillingClient.BillingResponseCode.OK

/**
 * Every stored purchase counts as INAPP, so SUBS always gets an empty list.
 */
@Suppress("RedundantSuspendModifier", "UnusedReceiverParameter")
suspend fun BillingClient.queryPurchasesAsync(productType: String): PurchasesResult =
    PurchasesResult(
        BillingResult(OK),
        if (productType == BillingClient.ProductType.INAPP) PlayStoreStandIn.purchases.toList()
        else emptyList()
    )

/**
 * Returns the stored products whose sku is in the params' list; empty when none match.
 */
@Suppress("RedundantSuspendModifier", "UnusedReceiverParameter")
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    SkuDetailsResult(
        BillingResult(OK),
        PlayStoreStandIn.products.filter { it.sku in params.skusList }
    )
