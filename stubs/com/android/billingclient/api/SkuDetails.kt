// Stand-in for Google Play Billing's SkuDetails: no Play Store on this machine; there are no
// product details unless a test adds them to PlayStoreStandIn. See README.
package com.android.billingclient.api

import org.json.JSONObject

class SkuDetails(val originalJson: String) {

    private val json = JSONObject(originalJson)

    /** JSON "price". */
    val price: String = json.optString("price")

    /** JSON "productId". */
    val sku: String = json.optString("productId")
}
