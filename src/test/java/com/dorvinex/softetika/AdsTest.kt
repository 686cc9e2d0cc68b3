/*
 * Robolectric tests of ad behaviour as MainActivity shows it: which of the two banners is visible
 * during reading and downloads, the reward dialog that turns ads off for an hour, a failed
 * rewarded-ad load, the interstitial counter, and a reward already stored at start. Each test
 * launches through AppTest and reads what the app saved through an AdsRepository over the same
 * preferences file. AdsStandIn.loadError, which AppTest clears after each test, makes the next
 * rewarded-ad load fail.
 */
package com.dorvinex.softetika

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.dorvinex.softetika.ads.AdsRepository
import com.dorvinex.softetika.ads.RewardDialog
import com.google.android.gms.ads.AdsStandIn
import com.google.android.gms.ads.LoadAdError
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AdsTest : AppTest() {

    /**
     * A getter, so every access builds a repository over the app's current preferences and sees
     * the latest saved values.
     */
    private val adsRepository get() = AdsRepository(app.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE))

    /**
     * Visibility of the first and second banner as a pair, compared against lists such as
     * [VISIBLE, GONE].
     */
    private fun visibility() = listOf(activity.binding.adView.visibility, activity.binding.adView2.visibility)

    @Test
    fun `the banner shows while ads are on and the second banner takes its place during a download`() {
        writeList("Букварь" to "bukvar.pdf")
        // Delaying the headers by 500 ms keeps the download running long enough to see the banners
        // swap.
        replies["/books/bukvar.pdf"] = pdf().setHeadersDelay(500, TimeUnit.MILLISECONDS)
        launch()
        assertEquals(listOf(View.VISIBLE, View.GONE), visibility())
        waitUntil("list") { listView.adapter.count == 1 }
        tapBook(0)
        waitUntil("download") { activity.binding.progressBar.visibility == View.VISIBLE }
        // While the progress bar shows, the second banner replaces the first.
        assertEquals(listOf(View.GONE, View.VISIBLE), visibility())
        waitUntil("book") { activity.binding.progressBar.visibility == View.GONE }
        // Once the book has opened, the first banner is back and the second is hidden again.
        assertEquals(listOf(View.VISIBLE, View.GONE), visibility())
    }

    /**
     * Launches the app, taps the remove-ads item, and waits until RewardDialog is added. It then
     * idles once more so the dialog's view exists before it is returned.
     */
    private fun openRewardDialog(): View {
        launch()
        click(R.id.action_remove_ads)
        waitUntil("reward dialog") { activity.supportFragmentManager.findFragmentByTag(RewardDialog.TAG) != null }
        idle()
        return (activity.supportFragmentManager.findFragmentByTag(RewardDialog.TAG) as RewardDialog).requireView()
    }

    @Test
    fun `a watched rewarded ad turns ads and the remove-ads item off for an hour`() {
        val dialog = openRewardDialog()
        // The prompt is formatted with 1L and the hour word, so the reward reads as one hour.
        assertEquals(app.getString(R.string.prompt_remove_ads_reward, 1L, app.getString(R.string.value_hour)),
            dialog.findViewById<TextView>(R.id.watchTextView).text.toString())
        // No product has been added to PlayStoreStandIn.products in this test, and the purchase
        // section is expected to stay hidden.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.purchaseLayout).visibility)
        // Taken before the click, so the stored reward end can be bounded on both sides.
        val before = System.currentTimeMillis()
        dialog.findViewById<Button>(R.id.watchButton).performClick()
        assertEquals(app.getString(R.string.text_loading_reward), dialog.findViewById<TextView>(R.id.loadTextView).text.toString())
        waitUntil("reward") { !app.adsManager.getAdsEnabled() }
        // The saved end must lie between before + 1 h and now + 1 h. For example, with before =
        // 1000 and now = 1500, any value in 3601000..3601500 passes.
        assertTrue(adsRepository.getReward() in before + TimeUnit.HOURS.toMillis(1)..System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1))
        assertEquals(listOf(View.GONE, View.GONE), visibility())
        assertFalse(item(R.id.action_remove_ads).isVisible)
        // After the reward, the dialog has removed itself.
        assertTrue(activity.supportFragmentManager.findFragmentByTag(RewardDialog.TAG) == null)
    }

    @Test
    fun `a rewarded ad that fails to load shows its message and lets the reader try again`() {
        // The next rewarded-ad load fails with this error, and its message is expected verbatim in
        // the dialog.
        AdsStandIn.loadError = LoadAdError(3, "Нет подходящей рекламы")
        val dialog = openRewardDialog()
        val button = dialog.findViewById<Button>(R.id.watchButton)
        button.performClick()
        // The watch button is enabled again only once loading has ended, which signals that the
        // error has arrived.
        waitUntil("load error") { button.isEnabled }
        assertEquals("Нет подходящей рекламы", dialog.findViewById<TextView>(R.id.loadTextView).text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.progressBar).visibility)
        // A failed load leaves ads on.
        assertTrue(app.adsManager.getAdsEnabled())
    }

    @Test
    fun `an interstitial shows on every fourth book opening while ads are on`() {
        launch()
        // The first three calls only raise the stored skip count, which reaches 3.
        repeat(3) { app.adsManager.showInterstitialAd() }
        assertEquals(3, adsRepository.getSkipCount())
        // The fourth call shows the interstitial and sets the count back to 0. The reset is waited
        // for rather than asserted at once.
        app.adsManager.showInterstitialAd()
        waitUntil("interstitial") { adsRepository.getSkipCount() == 0 }

    }

    @Test
    fun `a reward that has not passed keeps ads off and counts no interstitial`() {
        // A reward end one hour in the future is saved before launch, so ads start switched off.
        adsRepository.saveReward(System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1))
        launch()
        waitUntil("reward") { !app.adsManager.getAdsEnabled() }
        assertEquals(listOf(View.GONE, View.GONE), visibility())
        // While ads are off, showInterstitialAd leaves the skip count at 0.
        app.adsManager.showInterstitialAd()
        assertEquals(0, adsRepository.getSkipCount())
    }
}
