/*
 * Gets a Purchase by passing the query map to the injected web service and awaiting the call with
 * awaitResult, which returns a Result.
 */
package com.dorvinex.softetika.billing

import com.dorvinex.softetika.Webservice
import com.dorvinex.softetika.utils.Result
import com.dorvinex.softetika.utils.awaitResult
import javax.inject.Inject

class BillingRepository @Inject constructor(
    private val webservice: Webservice
) {

    suspend fun getPurchase(query: Map<String, String>): Result<Purchase> = webservice.getPurchase(query).awaitResult()
}
