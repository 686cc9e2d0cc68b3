// Stand-in for Google Play Billing's BillingResult: no Play Store on this machine. See README.
package com.android.billingclient.api

class BillingResult(val responseCode: Int, val debugMessage: String = "")
