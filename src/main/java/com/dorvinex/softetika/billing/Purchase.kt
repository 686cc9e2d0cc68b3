/*
 * Holds one purchase record. isNew is declared in the body, so equals and copy ignore it.
 */
package com.dorvinex.softetika.billing

data class Purchase(
    val packageName: String,
    val productId: String,
    val purchaseToken: String,
    var expiryTimeMillis: Long
) {
    var isNew: Boolean = false
}
