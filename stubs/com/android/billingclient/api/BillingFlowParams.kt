// Stand-in for Google Play Billing's BillingFlowParams: no Play Store on this machine. See README.
package com.android.billingclient.api

class BillingFlowParams private constructor(internal val skuDetails: SkuDetails) {

    companion object {
        fun newBuilder(): Builder = Builder()
    }

    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder = apply { this.skuDetails = skuDetails }

        fun build(): BillingFlowParams =
            BillingFlowParams(checkNotNull(skuDetails) { "SkuDetails must be set" })
    }
}
