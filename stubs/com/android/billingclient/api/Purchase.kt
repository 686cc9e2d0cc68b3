// Stand-in for Google Play Billing's Purchase: no Play Store on this machine; purchases exist
// only when a test or the stand-in billing flow stores them. See README.
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String) {

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    private val json = JSONObject(originalJson)

    /** JSON "purchaseState"; PURCHASED when absent. */
    val purchaseState: Int = json.optInt("purchaseState", PurchaseState.PURCHASED)

    /** JSON "productId". */
    val productId: String = json.optString("productId")
}
