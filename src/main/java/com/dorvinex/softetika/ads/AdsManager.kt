/*
 * Decides whether ads are on and shows them: an interstitial on every fourth request, a rewarded
 * ad that pauses ads for an hour, and a dialog that offers the reward or the remove-ads product.
 * Ads are off while the remove-ads purchase result is a success with data, or while the saved
 * reward end time is in the future. updateAdsEnabled recomputes this on every purchase update and
 * reschedules itself for when a reward ends. The activity that ads show on comes from application
 * lifecycle callbacks: it is set on start and cleared on destroy.
 */
package com.dorvinex.softetika.ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.dorvinex.softetika.App
import com.dorvinex.softetika.billing.BillingManager
import com.dorvinex.softetika.utils.Result
import com.dorvinex.softetika.utils.log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.launch

@Singleton
class AdsManager @Inject constructor(
    private val adsRepository: AdsRepository,
    private val billingManager: BillingManager,
    @ApplicationContext private val context: Context
) : @Suppress("EmptyMethod") Application.ActivityLifecycleCallbacks {

    /**
     * While this is null, showRewardedAd and showInterstitialAd return without doing anything.
     */
    private var mActivity: Activity? = null
    /**
     * Set by a successful load and cleared on failure or after a show, so each loaded ad is shown
     * at most once.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Holds only the pending reward-expiry recheck, and it runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    val adRequest: AdRequest = AdRequest.Builder().build()

    private val _isAdsEnabled = MutableLiveData(true)
    val isAdsEnabled: LiveData<Boolean> = _isAdsEnabled

    /**
     * Null means there is no result to act on. loadRewardedAd posts Success or Error, and
     * showRewardedAd sets it back to null.
     */
    private val _rewardedAdLoadResult = MutableLiveData<Result<RewardedAd>?>()
    val rewardedAdLoadResult: LiveData<Result<RewardedAd>?> = _rewardedAdLoadResult

    companion object {
        // The hour that RewardDialog promises.
        private val REWARD_DURATION = TimeUnit.HOURS.toMillis(1)
        // Book openings without an interstitial between two that show one.
        private const val INTERSTITIAL_SKIP_COUNT = 3
    }

    /**
     * The context must be App, or the cast throws. Every purchase result updates the ads setting.
     */
    init {
        (context as App).registerActivityLifecycleCallbacks(this)
        // observeForever has no lifecycle owner, so the ads setting follows purchase changes for
        // the whole life of this singleton.
        billingManager.removeAdsInAppPurchase.observeForever { updateAdsEnabled() }
        updateAdsEnabled()
    }

    /**
     * Reads as true while the LiveData holds no value.
     */
    fun getAdsEnabled(): Boolean = _isAdsEnabled.value ?: true

    /**
     * Ads are off while the remove-ads purchase is verified or a reward runs; when the reward ends
     * they come back by themselves.
     */
    private fun updateAdsEnabled() {
        // Removes any earlier scheduled recheck, so only one is ever pending, aimed at the latest
        // reward end.
        handler.removeCallbacksAndMessages(null)
        // Example: if the reward ends at T+3,600,000 ms and now is T+600,000, rewardLeft is
        // 3,000,000, so ads stay off and a recheck runs 50 minutes later, when rewardLeft is 0.
        val rewardLeft = adsRepository.getReward() - System.currentTimeMillis()
        if (rewardLeft > 0)
            handler.postDelayed(::updateAdsEnabled, rewardLeft)
        // Only a Success whose data is non-null counts as purchased. Any other result, or null,
        // leaves ads on unless a reward is running.
        val purchased = (billingManager.removeAdsInAppPurchase.value as? Result.Success)?.data != null
        val adsEnabled = !purchased && rewardLeft <= 0
        if (_isAdsEnabled.value != adsEnabled)
            _isAdsEnabled.value = adsEnabled
    }

    /**
     * Asks for the remove-ads product first, so the dialog can offer it; without its details the
     * dialog offers the reward only.
     */
    fun showRewardDialog() {
        (mActivity as? AppCompatActivity)?.let { activity ->
            // Dismissing the billing progress dialog cancels this job.
            billingManager.job = activity.lifecycleScope.launch {
                // Runs in the activity's lifecycleScope, so nothing is shown if that activity is
                // destroyed first. A non-Success result passes null details to the dialog.
                val result = billingManager.querySkuDetails(BillingManager.Product.REMOVE_ADS_FOREVER)
                val skuDetails = (result as? Result.Success)?.data
                RewardDialog.newInstance(skuDetails?.originalJson)
                    .show(activity.supportFragmentManager, RewardDialog.TAG)
            }
        }
    }

    fun loadRewardedAd() {
        RewardedAd.load(context, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                _rewardedAdLoadResult.value = Result.Success(ad)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // Clearing here stops showRewardedAd from showing an ad from an earlier load after
                // a later load has failed.
                rewardedAd = null
                _rewardedAdLoadResult.value = Result.Error(error.message)
            }
        })
    }

    fun clearRewardedAdLoadResult() {
        _rewardedAdLoadResult.value = null
    }

    /**
     * A loaded ad is shown once; the earned reward turns ads off for REWARD_DURATION.
     */
    fun showRewardedAd() {
        val activity = mActivity ?: return
        // The lambda runs only when the user earns the reward. It saves an end time one hour from
        // now and recomputes the setting, which turns ads off and schedules their return.
        rewardedAd?.show(activity) {
            adsRepository.saveReward(System.currentTimeMillis() + REWARD_DURATION)
            updateAdsEnabled()
        }
        // Cleared whether or not a reward is earned, so every show needs a new load.
        rewardedAd = null
        clearRewardedAdLoadResult()
    }

    /**
     * While ads are on, only every (INTERSTITIAL_SKIP_COUNT + 1)-th call shows an interstitial; the
     * others count the skip.
     */
    fun showInterstitialAd() {
        // While ads are off, calls neither count nor show anything.
        if (!getAdsEnabled())
            return
        val skipCount = adsRepository.getSkipCount()
        // Starting from 0, calls one to three raise the count to 1, 2 and 3 and return. The fourth
        // call finds 3 and loads an ad.
        if (skipCount < INTERSTITIAL_SKIP_COUNT) {
            adsRepository.saveSkipCount(skipCount + 1)
            return
        }
        val activity = mActivity ?: return
        InterstitialAd.load(context, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                // The count resets only after a successful load, so after a failed load the next
                // call tries again instead of skipping three more.
                adsRepository.saveSkipCount(0)
                // Shows on the activity captured before the load started, even if another activity
                // has started since.
                ad.show(activity)
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                log(error.message)
            }
        })
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        mActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the field only when the tracked activity is the one destroyed, so destroying an
        // older activity does not drop the current one.
        if (activity == mActivity)
            mActivity = null
    }
}
