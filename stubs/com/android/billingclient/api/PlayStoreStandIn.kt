// Stand-in for the Play Store behind Google Play Billing: no Play Store on this machine. This
// holds its state; by default nothing is bought and no product details exist. Only a test's own
// call changes it. See README.
package com.android.billingclient.api

import com.android.billingclient.api.BillingClient.BillingResponseCode

object PlayStoreStandIn {
    /** What startConnection reports. */
    var setupResponseCode = BillingResponseCode.OK

    /** Product details that querySkuDetails can return. */
    val products = mutableListOf<SkuDetails>()

    /** Purchases the user owns; all count as INAPP. */
    val purchases = mutableListOf<Purchase>()

    /** What the next billing flow ends with when the product is not owned. */
    var nextFlowResponseCode = BillingResponseCode.USER_CANCELED

    /** The state of the purchase that a billing flow ending in OK makes. */
    var nextFlowPurchaseState = Purchase.PurchaseState.PURCHASED

    fun reset() {
        setupResponseCode = BillingResponseCode.OK
        products.clear()
        purchases.clear()
        nextFlowResponseCode = BillingResponseCode.USER_CANCELED
        nextFlowPurchaseState = Purchase.PurchaseState.PURCHASED
    }
}
