/*
 * Tests how the remove-ads purchase is checked and bought. A purchase in
 * PlayStoreStandIn.purchases is sent to /app/api/v1/purchases with packageName, productId and
 * token as query parameters. A 200 reply turns ads off, while a 500 is toasted and retried 60 s
 * later. No purchase, or unavailable billing, sends nothing. The reward dialog's proceed button
 * starts a billing flow whose outcome each test sets through nextFlowResponseCode and
 * nextFlowPurchaseState. settle gives the query's hops between threads time to finish.
 */
package com.dorvinex.softetika

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.dorvinex.softetika.utils.ProgressDialog
import java.time.Duration
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class BillingTest : AppTest() {

    private val path = "/app/api/v1/purchases"
    /**
     * A getter, so each read reflects the manager's current state.
     */
    private val adsOn get() = app.adsManager.getAdsEnabled()

    private fun reply(code: Int) {
        // Every reply has the same body naming remove_ads_forever; only the status code varies.
        replies[path] = MockResponse().setResponseCode(code).setBody("""{"productId":"remove_ads_forever"}""")
    }

    /**
     * Records an owned purchase for this package with token t1. These three values are what the
     * server later receives.
     */
    private fun own() {
        PlayStoreStandIn.purchases += Purchase(
            """{"packageName":"${app.packageName}","productId":"remove_ads_forever","purchaseToken":"t1"}""")
    }

    /** Lets the purchase query (on IO and main) run its course. */
    private fun settle() = repeat(30) { idle(1); Thread.sleep(10) }

    /**
     * Checks the three places ads show up, together: the manager flag, the first banner and the
     * remove-ads menu item.
     */
    private fun assertAds(on: Boolean) {
        assertEquals(on, adsOn)
        assertEquals(if (on) View.VISIBLE else View.GONE, activity.binding.adView.visibility)
        assertEquals(on, item(R.id.action_remove_ads).isVisible)
    }

    private fun assertNotOwned() {
        // settle is used instead of waitUntil because nothing is expected to change, and the test
        // must show that nothing happens.
        launch(); settle()
        assertAds(true)
        assertEquals(0, ShadowToast.shownToastCount())
        // No request means the purchase was never sent for verification.
        assertEquals(0, server.requestCount)
    }

    /** Opens RewardDialog from the menu with the product offered, checks the price, taps proceed. */
    private fun proceed() {
        if (PlayStoreStandIn.products.isEmpty())
            // Added only when the list is empty, so a second proceed in the same test does not
            // offer the product twice.
            PlayStoreStandIn.products += SkuDetails("""{"productId":"remove_ads_forever","price":"99 ₽"}""")
        click(R.id.action_remove_ads)
        val fm = activity.supportFragmentManager
        // The fragment is committed asynchronously, so the lookup is retried until its Dialog is
        // actually showing.
        waitUntil("reward dialog") { (fm.findFragmentByTag("RewardDialog") as? DialogFragment)?.dialog?.isShowing == true }
        val dialog: Dialog = (fm.findFragmentByTag("RewardDialog") as DialogFragment).requireDialog()
        assertEquals(app.getString(R.string.prompt_remove_ads_forever, "99 ₽"),
            dialog.findViewById<TextView>(R.id.purchaseTextView).text.toString())
        // The price check above has to pass before proceed is tapped, because the prompt is built
        // from the offered product.
        dialog.findViewById<View>(R.id.proceedButton).performClick()
        settle()
    }

    @Test
    fun `without a purchase ads stay on and nothing is sent`() = assertNotOwned()

    @Test
    fun `unavailable billing counts as not owned`() {
        own()
        // Even with a purchase on record, failed billing setup must count as not owned.
        PlayStoreStandIn.setupResponseCode = BillingResponseCode.BILLING_UNAVAILABLE
        assertNotOwned()
    }

    @Test
    fun `a purchase the server confirms turns ads off`() {
        own(); reply(200)
        launch()
        waitUntil("ads off") { !adsOn }
        assertAds(false)
        // The first recorded request carries the purchase as query parameters of its URL.
        val url = server.takeRequest().requestUrl!!
        assertEquals(app.packageName, url.queryParameter("packageName"))
        assertEquals("remove_ads_forever", url.queryParameter("productId"))
        assertEquals("t1", url.queryParameter("token"))
    }

    @Test
    fun `a server error is toasted and retried after 60 s`() {
        own(); reply(500)
        launch()
        // The toast contains the status code, because awaitResult formats errors as "<code>:
        // <message>".
        waitUntil("error toast") { ShadowToast.getTextOfLatestToast()?.contains("500") == true }
        assertAds(true)
        // The reply switches to 200 before the retry, and the dispatcher uses it for the next
        // request.
        reply(200)
        // 59 s of looper time is not enough for the retry, so the request count stays at 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        settle()
        assertEquals(1, server.requestCount)
        // The sixtieth second triggers the retry, which now gets 200 and turns ads off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        waitUntil("ads off") { !adsOn }
        assertEquals(2, server.requestCount)
        assertAds(false)
    }

    @Test
    fun `a purchase from the reward dialog turns ads off`() {
        launch(); settle()
        // The next billing flow reports OK, so the new purchase is verified against the 200 reply.
        PlayStoreStandIn.nextFlowResponseCode = BillingResponseCode.OK
        reply(200)
        proceed()
        waitUntil("ads off") { !adsOn }
        assertAds(false)
    }

    @Test
    fun `a pending purchase ends the billing flow unverified`() {
        launch(); settle()
        PlayStoreStandIn.nextFlowResponseCode = BillingResponseCode.OK
        // A pending purchase is not verified: no request is sent and ads stay on.
        PlayStoreStandIn.nextFlowPurchaseState = Purchase.PurchaseState.PENDING
        proceed()
        // The latest dialog is the ProgressDialog shown during the flow, and it has already been
        // dismissed.
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, server.requestCount)
        assertAds(true)
    }

    @Test
    fun `a cancel is silent and an item already owned is queried again`() {
        launch(); settle()
        // No flow result is set here, and this flow is expected to end silently with no toast.
        proceed()
        assertEquals(0, ShadowToast.shownToastCount())
        assertAds(true)
        own(); reply(200) // bought elsewhere meanwhile
        // The second proceed finds the item already owned, so purchases are queried again and
        // exactly one verification is sent.
        proceed()
        waitUntil("ads off") { !adsOn }
        assertEquals(1, server.requestCount)
        assertAds(false)
    }
}
