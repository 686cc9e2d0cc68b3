// Stand-in for Google Play Billing's BillingClient: no Play Store on this machine; it answers
// unpaid unless a test changes PlayStoreStandIn. See README.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.UUID
import org.json.JSONObject

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    companion object {
        @Suppress("UNUSED_PARAMETER")
        fun newBuilder(context: Context): Builder = Builder()
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

        fun enablePendingPurchases(): Builder = this

        fun build(): BillingClient = BillingClient(listener)
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    /**
     * Reports PlayStoreStandIn.setupResponseCode synchronously, on the calling thread.
     */
    fun startConnection(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(BillingResult(PlayStoreStandIn.setupResponseCode))
    }

    /**
     * Returns OK at once; the outcome reaches the PurchasesUpdatedListener later, posted on the
     * main looper: ITEM_ALREADY_OWNED if the sku is already bought, else a new purchase (in
     * PlayStoreStandIn.nextFlowPurchaseState) when PlayStoreStandIn.nextFlowResponseCode is OK,
     * else that code with null purchases.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val sku = params.skuDetails.sku
        val packageName = activity.packageName
        Handler(Looper.getMainLooper()).post {
            val store = PlayStoreStandIn
            val code = store.nextFlowResponseCode
            when {
                store.purchases.any { it.productId == sku } -> listener?.onPurchasesUpdated(
                    BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned"),
                    null
                )
                code == BillingResponseCode.OK -> {
                    val json = JSONObject()
                        .put("packageName", packageName)
                        .put("productId", sku)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .put("purchaseState", store.nextFlowPurchaseState)
                    val purchase = Purchase(json.toString())
                    store.purchases += purchase
                    listener?.onPurchasesUpdated(BillingResult(code), mutableListOf(purchase))
                }
                else -> listener?.onPurchasesUpdated(BillingResult(code, "Billing flow ended"), null)
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }
}
