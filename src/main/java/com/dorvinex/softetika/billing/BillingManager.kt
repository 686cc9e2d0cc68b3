/*
 * Tracks whether the remove-ads product is owned, checks each found purchase through
 * BillingRepository, and starts the purchase flow for it. The singleton listens to activity
 * lifecycle callbacks: each started AppCompatActivity becomes the host for the BillingClient, the
 * progress dialog and the coroutine scope, and it triggers a purchase query until a success result
 * is cached. Results are published on removeAdsInAppPurchase, and an error result starts a
 * 60-second timer that queries again. Purchases reported by the billing library arrive in
 * onPurchasesUpdated and go through the same check as queried ones.
 */
package com.dorvinex.softetika.billing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode.BILLING_UNAVAILABLE
import com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase.PurchaseState
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import com.google.gson.Gson
import com.hadilq.liveevent.LiveEvent
import com.dorvinex.softetika.App
import com.dorvinex.softetika.utils.ProgressDialog
import com.dorvinex.softetika.utils.Result
import com.dorvinex.softetika.utils.log
import com.dorvinex.softetika.utils.toast
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Suppress("unused")
@Singleton
class BillingManager @Inject constructor(
    private val gson: Gson,
    private val billingRepository: BillingRepository,
    @ApplicationContext private val context: Context
) : PurchasesUpdatedListener,
    @Suppress("EmptyMethod")
    Application.ActivityLifecycleCallbacks, DialogInterface.OnDismissListener {

    /**
     * The last started AppCompatActivity, or null after it is destroyed. Its lifecycleScope runs
     * every purchase query, so while it is null queryPurchases launches nothing.
     */
    private var mActivity: Activity? = null
    /**
     * Built on first use from mActivity and reused after that, even when later activities start.
     */
    private var billingClient: BillingClient? = null
    private var retryTimer: CountDownTimer? = null
    /**
     * Cancelled when the progress dialog is dismissed; this class only reads it.
     */
    var job: Job? = null
    private var progressDialog: ProgressDialog? = null
    /**
     * Held for the whole connection setup, so a second caller of connect waits until the first
     * setup result has arrived.
     */
    private val billingConnectionMutex = Mutex()

    /**
     * Success(null) means not owned, Success(purchase) means checked and owned, and Error starts
     * the retry timer. The current value also acts as a cache: most queries are skipped while it
     * holds a Success.
     */
    private val _removeAdsInAppPurchase = LiveEvent<Result<Purchase>>()
    val removeAdsInAppPurchase: LiveData<Result<Purchase>> = _removeAdsInAppPurchase

    /**
     * True from the moment a purchase flow is requested; onDismiss resets it to false.
     */
    private val _isBillingFlow = MutableLiveData(false)
    val isBillingFlow: LiveData<Boolean> = _isBillingFlow

    companion object {
        /**
         * Converted to 60_000 ms by startRetryTimer.
         */
        private const val RETRY_TIMER = 60L // in seconds
    }

    /**
     * The cast requires the injected application context to be App.
     */
    init {
        (context as App).registerActivityLifecycleCallbacks(this)
        // Every value posted, from any path, passes through here, so all error posts start a
        // retry.
        removeAdsInAppPurchase.observeForever { initRetryTimer(it) }
    }

    private fun initRetryTimer(result: Result<Purchase>?) {
        if (result is Result.Error)
            startRetryTimer()
    }

    /**
     * type selects the query type for SkuDetails, and id is matched against productId in purchase
     * JSON.
     */
    enum class Product(val type: String, val id: String) {
        REMOVE_ADS_FOREVER(
            type = BillingClient.ProductType.INAPP,
            id = "remove_ads_forever"
        )
    }

    @Suppress("unused")
    fun queryRemoveAdsPurchase() {
        // Clears the cached result first, so the `!is Result.Success` checks below allow the
        // purchase to be fetched and verified again.
        // Set at once: a posted null could land after queryPurchases has read the old result.
        _removeAdsInAppPurchase.value = null
        queryPurchases()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        job?.cancel()
        if (_isBillingFlow.value == true)
            _isBillingFlow.postValue(false)
    }

    /**
     * Suspends until onBillingSetupFinished reports a result. startConnection is called on every
     * use, even if an earlier connection succeeded.
     */
    private suspend fun BillingClient.connect(): BillingResult =
        billingConnectionMutex.withLock {
            withContext(IO) {
                suspendCoroutine { continuation ->
                    startConnection(object : BillingClientStateListener {
                        override fun onBillingSetupFinished(billingResult: BillingResult) {
                            continuation.resume(billingResult)
                        }

                        override fun onBillingServiceDisconnected() {
                        }
                    })
                }
            }
        }

    /**
     * A BILLING_UNAVAILABLE connection result is treated as not owned and starts no retry. Other
     * connection failures post an Error, which does not replace a cached Success. After
     * connecting, INAPP and then SUBS purchases are listed, and each remove-ads purchase found is
     * checked with queryPurchase.
     */
    private fun queryPurchases() {
        (mActivity as? LifecycleOwner)?.lifecycleScope?.launch {
            if (billingClient == null)
                build()
            val billingResult = billingClient!!.connect()
            if (billingResult.responseCode != OK) {
                val errorMessage = getConnectErrorMessage(billingResult)

                if (billingResult.responseCode == BILLING_UNAVAILABLE) {
                    _removeAdsInAppPurchase.postValue(Result.Success(null))
                    log(errorMessage)
                } else {
                    val error = Result.Error(errorMessage)
                    post(_removeAdsInAppPurchase, error)
                    logError(errorMessage)
                }

                return@launch
            }

            // setOf keeps insertion order, so INAPP is handled before SUBS.
            val types = setOf(BillingClient.ProductType.INAPP, BillingClient.ProductType.SUBS)

            types.forEach { productType ->
                val purchasesResult = withContext(IO) {
                    billingClient!!.queryPurchasesAsync(productType)
                }
                if (purchasesResult.billingResult.responseCode == OK) {
                    var hasRemoveAdsPurchase = false
                    purchasesResult.purchasesList.forEach {
                        // Converts the library's original JSON into this package's Purchase type,
                        // which queryPurchase and observers use.
                        val purchase = gson.fromJson(it.originalJson, Purchase::class.java)
                        if (purchase.productId == Product.REMOVE_ADS_FOREVER.id) {
                            hasRemoveAdsPurchase = true
                            // If an earlier check in this loop already posted a Success, the same
                            // purchase is not checked again.
                            if (_removeAdsInAppPurchase.value !is Result.Success)
                                queryPurchase(_removeAdsInAppPurchase, purchase)
                        }
                    }
                    // Only the INAPP pass can report not owned, because the remove-ads product is
                    // INAPP. Example: INAPP returns OK with no purchases, so Success(null) is
                    // posted.
                    if (productType == BillingClient.ProductType.INAPP && !hasRemoveAdsPurchase)
                        _removeAdsInAppPurchase.postValue(Result.Success(null))
                } else {
                    val error = errorMessage(
                        billingResult = purchasesResult.billingResult,
                        msg = "Failed to get $productType purchases"
                    )
                    // A SUBS listing failure is only logged and does not change the published
                    // result.
                    if (productType == BillingClient.ProductType.INAPP)
                        post(_removeAdsInAppPurchase, Result.Error(error))
                    logError(error)
                }
            }
        }
    }

    /**
     * Requires mActivity to be set: callers dereference billingClient with !! right after this
     * call.
     */
    private fun build() {
        mActivity?.let {
            billingClient =
                BillingClient.newBuilder(it)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build()
        }
    }

    private fun buildSkuDetailsParams(product: Product): SkuDetailsParams =
        SkuDetailsParams.newBuilder()
            .setSkusList(listOf(product.id))
            .setType(product.type)
            .build()

    /**
     * Connects, then fetches details for one product. With billingFlow=true and details found, it
     * launches the flow and leaves the progress dialog open; onPurchasesUpdated or queryPurchase
     * dismisses it later. With dismissProgress=false, the caller is responsible for dismissing the
     * dialog.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    suspend fun querySkuDetails(
        product: Product,
        billingFlow: Boolean = false,
        showProgress: Boolean = true,
        dismissProgress: Boolean = true
    ): Result<SkuDetails> {
        if (showProgress)
            progressDialog?.show()
        if (billingFlow)
            _isBillingFlow.postValue(true)
        if (billingClient == null)
            build()

        val billingResult = billingClient!!.connect()
        if (billingResult.responseCode != OK) {
            logError(getConnectErrorMessage(billingResult))
            if (dismissProgress)
                progressDialog?.dismiss()
            return Result.Error(errorMessage(billingResult))
        }

        val skuDetailsResult = withContext(IO) {
            billingClient!!.querySkuDetails(buildSkuDetailsParams(product))
        }

        if (skuDetailsResult.billingResult.responseCode == OK &&
            !skuDetailsResult.skuDetailsList.isNullOrEmpty()
        ) {
            // Only one SKU id is requested, so the first entry is the requested product.
            val skuDetails = skuDetailsResult.skuDetailsList!!.first()
            if (billingFlow)
                launchBillingFlow(skuDetails)
            else if (dismissProgress)
                progressDialog?.dismiss()
            return Result.Success(skuDetails)
        }

        if (dismissProgress)
            progressDialog?.dismiss()
        return Result.Error(
            logError(
                msg = errorMessage(skuDetailsResult.billingResult, "Failed to get sku details")
            )
        )
    }

    /**
     * Only an immediate launch failure is handled here. The purchase outcome arrives later in
     * onPurchasesUpdated.
     */
    @VisibleForTesting
    fun launchBillingFlow(skuDetails: SkuDetails) {
        progressDialog?.show()
        _isBillingFlow.postValue(true)

        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        mActivity?.let { activity ->
            billingClient?.let {
                val billingResult = it.launchBillingFlow(activity, billingFlowParams)
                if (billingResult != null && billingResult.responseCode != OK) {
                    logError(errorMessage(billingResult, "Failed to launch billing flow"))
                    progressDialog?.dismiss()
                }
            }
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<com.android.billingclient.api.Purchase>?
    ) {
        // isNew marks a purchase that comes from a fresh transaction rather than from a query.
        suspend fun com.android.billingclient.api.Purchase.handle() {
            val purchase = gson.fromJson(this.originalJson, Purchase::class.java)
            purchase.isNew = true
            if (purchase.productId == Product.REMOVE_ADS_FOREVER.id)
                queryPurchase(_removeAdsInAppPurchase, purchase)
        }

        when {
            (billingResult.responseCode == OK && purchases != null) -> {
                (mActivity as? LifecycleOwner)?.lifecycleScope?.launch {
                    // Only completed purchases are verified; pending ones are skipped, and the
                    // flow ends here for them too.
                    purchases.filter { it.purchaseState == PurchaseState.PURCHASED }
                        .forEach {
                            // Checks run one after another inside the activity scope, and the
                            // dialog is dismissed only after all of them finish.
                            it.handle()
                        }
                    progressDialog?.dismiss()
                }
            }
            // The item is already owned, so the current ownership is loaded again instead of
            // finishing a new purchase.
            billingResult.responseCode == ITEM_ALREADY_OWNED -> {
                // When user already has a purchase with the Id of the new purchase transaction
                progressDialog?.dismiss()
                // A cached "not owned" would stop the re-query from verifying the owned item.
                queryRemoveAdsPurchase()
            }
            else -> {
                // A user cancellation is closed quietly, without a log entry or a toast.
                if (billingResult.responseCode != USER_CANCELED)
                    logError(errorMessage(billingResult, "An unexpected purchase error occurred"))
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Sends the purchase token to BillingRepository and posts the outcome. The body key is
     * "productId" for INAPP and "subscriptionId" otherwise. A product id not found in Product also
     * uses the subscription branch.
     */
    private suspend fun queryPurchase(
        liveEvent: LiveEvent<Result<Purchase>>,
        purchase: Purchase
    ) {
        val product = Product.values().find { it.id == purchase.productId }
        val body = mutableMapOf(
            "packageName" to purchase.packageName,
            (if (product?.type == BillingClient.ProductType.INAPP) "productId" else "subscriptionId") to purchase.productId,
            "token" to purchase.purchaseToken
        )
        // An Error is posted directly rather than through post, so it can replace a cached
        // Success. The observer then starts the retry timer.
        when (val result = billingRepository.getPurchase(body)) {
            is Result.Success -> {
                val data =
                    if (product?.type == BillingClient.ProductType.INAPP) purchase
                    else {
                        // Example: an expiry one second after now keeps the purchase, and that
                        // expiry is copied onto it. An expiry already in the past posts
                        // Success(null), which means not owned.
                        val milliSeconds = result.data!!.expiryTimeMillis
                        if (milliSeconds > System.currentTimeMillis()) {
                            purchase.expiryTimeMillis = milliSeconds
                            purchase
                        } else null
                    }
                liveEvent.postValue(Result.Success(data))
            }
            is Result.Error -> {
                liveEvent.postValue(result)
                logError(result.message)
            }
        }
        progressDialog?.dismiss()
    }

    /**
     * Keeps a cached Success from being overwritten by an error.
     */
    private fun post(
        event: LiveEvent<Result<Purchase>>,
        result: Result<Purchase>
    ) {
        if (event.value !is Result.Success)
            event.postValue(result)
    }

    /**
     * Example: msg "Failed" with debugMessage "x" and code 6 gives "Failed: x (code 6)". An empty
     * msg gives "x (code 6)".
     */
    private fun errorMessage(
        billingResult: BillingResult,
        msg: String = ""
    ): String {
        return "${if (msg.isNotEmpty()) "$msg: " else msg}${billingResult.debugMessage} " +
                "(code ${billingResult.responseCode})"
    }

    private fun getConnectErrorMessage(billingResult: BillingResult): String {
        return errorMessage(billingResult, "Failed to connect billing client")
    }

    /**
     * Returns msg so that a call can be wrapped, as in Result.Error(logError(...)).
     */
    private fun logError(msg: String): String {
        log(msg)
        mActivity?.let { toast(it, msg) }
        return msg
    }

    /**
     * Cancelling first keeps only one pending retry. The one-second ticks do nothing; only
     * onFinish acts, and only if no Success is cached by then.
     */
    private fun startRetryTimer() {
        retryTimer?.cancel()
        val millisInFuture = TimeUnit.SECONDS.toMillis(RETRY_TIMER)
        retryTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                if (_removeAdsInAppPurchase.value !is Result.Success)
                    queryPurchases()
            }
        }.start()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    /**
     * Each start creates a new dialog tied to the new activity and makes that activity current.
     * Activities that are not AppCompatActivity are ignored.
     */
    override fun onActivityStarted(activity: Activity) {
        if (activity is AppCompatActivity) {
            progressDialog = ProgressDialog(activity).apply {
                setOnDismissListener(this@BillingManager)
            }
            mActivity = activity
            if (_removeAdsInAppPurchase.value !is Result.Success)
                queryPurchases()
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    /**
     * Drops the destroyed activity and its dialog; the next start sets both again.
     */
    override fun onActivityDestroyed(activity: Activity) {
        // A destroyed activity that is no longer current leaves the newer activity's state in
        // place.
        if (activity == mActivity) {
            progressDialog?.dismiss()
            progressDialog = null
            mActivity = null
        }
    }
}
