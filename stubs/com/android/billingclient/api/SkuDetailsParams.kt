// Stand-in for Google Play Billing's SkuDetailsParams: no Play Store on this machine. See README.
package com.android.billingclient.api

class SkuDetailsParams private constructor(
    internal val skusList: List<String>,
    internal val type: String
) {

    companion object {
        fun newBuilder(): Builder = Builder()
    }

    class Builder internal constructor() {
        private var skusList: List<String> = emptyList()
        private var type: String = BillingClient.ProductType.INAPP

        fun setSkusList(skusList: List<String>): Builder = apply { this.skusList = skusList.toList() }

        fun setType(type: String): Builder = apply { this.type = type }

        fun build(): SkuDetailsParams = SkuDetailsParams(skusList, type)
    }
}
