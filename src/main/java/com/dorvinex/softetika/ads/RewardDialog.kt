/*
 * Shows a dialog that offers two ways to remove ads: watch a rewarded ad, or buy removal through
 * billing. newInstance passes the SKU details as JSON. onViewCreated restores them from the saved
 * state or the arguments, and onSaveInstanceState writes them back, so the purchase offer survives
 * recreation. The watch button shows an ad that is already loaded, or it observes the load result
 * once while it starts a load. Without SKU details, the purchase section is hidden.
 */
package com.dorvinex.softetika.ads

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.android.billingclient.api.SkuDetails
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.dorvinex.softetika.R
import com.dorvinex.softetika.billing.BillingManager
import com.dorvinex.softetika.databinding.DialogRewardBinding
import com.dorvinex.softetika.utils.Result
import com.dorvinex.softetika.utils.observeOnce
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class RewardDialog : Hilt_RewardDialog() {

    /**
     * Set in onCreateDialog and cleared in onDestroyView; reading binding outside that span
     * throws.
     */
    private var _binding: DialogRewardBinding? = null
    private val binding get() = _binding!!

    @Inject
    lateinit var adsManager: AdsManager

    @Inject
    lateinit var billingManager: BillingManager

    private var skuDetails: SkuDetails? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            // The view is inflated here because the alert dialog needs its root before
            // onCreateView asks for a view.
            _binding = DialogRewardBinding.inflate(it.layoutInflater)
            MaterialAlertDialogBuilder(it).apply {
                setView(binding.root)
            }.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state takes precedence over arguments, so a recreated dialog uses the JSON that
        // onSaveInstanceState wrote.
        val bundle = savedInstanceState ?: arguments
        bundle?.getString(ARG_SKUDETAILS)?.let {
            skuDetails = SkuDetails(it)
        }
        binding.run {
            watchTextView.setText(getRewardPrompt())
            watchButton.setOnClickListener {
                // Disabling the button stops a second tap from adding another observer and load
                // while one is pending.
                watchButton.isEnabled = false
                progressBar.visibility = View.VISIBLE
                loadTextView.visibility = View.VISIBLE
                loadTextView.setText(getString(R.string.text_loading_reward))
                val rewardedAdLoadResult = adsManager.rewardedAdLoadResult
                // If an ad has already loaded successfully, it is shown at once and no new load is
                // started.
                if (rewardedAdLoadResult.value is Result.Success) {
                    adsManager.showRewardedAd()
                    dismiss()
                } else {
                    // The observer is attached before the load starts. A success shows the ad, and
                    // an error re-enables the button and shows its message.
                    rewardedAdLoadResult.observeOnce(viewLifecycleOwner) {
                        if (it is Result.Success) {
                            adsManager.showRewardedAd()
                            dismiss()
                        } else if (it is Result.Error) {
                            watchButton.isEnabled = true
                            progressBar.visibility = View.GONE
                            loadTextView.setText(it.message)
                            // consume the error
                            adsManager.clearRewardedAdLoadResult()
                        }
                    }
                    adsManager.loadRewardedAd()
                }
            }
            skuDetails?.let { skuDetails ->
                purchaseTextView.setText(
                    getString(R.string.prompt_remove_ads_forever, skuDetails.price)
                )
                proceedButton.setOnClickListener {
                    billingManager.launchBillingFlow(skuDetails)
                    dismiss()
                }
            } ?: run {
                purchaseLayout.visibility = View.GONE
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The original JSON is enough to rebuild SkuDetails in onViewCreated.
        skuDetails?.let { skuDetails ->
            outState.putString(ARG_SKUDETAILS, skuDetails.originalJson)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun getRewardPrompt(): String {
        // The length is fixed at one hour, so the hour branch runs: 3600 / 3600 = 1, which gives
        // value_hour.
        val expiryTimeSeconds = 60 * 60L
        val (value, stringRes) = when {
            // Day forms depend on days % 20. A remainder of 1 uses value_day, 2 to 4 use
            // value_days, and all others use value_daysx; for example, 22 days leaves 2 and picks
            // value_days.
            expiryTimeSeconds >= 60 * 60 * 24 -> (expiryTimeSeconds / (60 * 60 * 24)).let { days ->
                days to when (days % 20) {
                    1L -> R.string.value_day
                    in 2L until 5L -> R.string.value_days
                    else -> R.string.value_daysx
                }
            }
            expiryTimeSeconds >= 60 * 60 -> (expiryTimeSeconds / (60 * 60)).let { hours ->
                hours to if (hours == 1L) R.string.value_hour else R.string.value_hours
            }
            expiryTimeSeconds >= 60 -> expiryTimeSeconds / 60 to R.string.value_minutes
            else -> expiryTimeSeconds to R.string.value_seconds
        }
        // The unit word is resolved first and then passed with the number as format arguments of
        // the prompt.
        return getString(R.string.prompt_remove_ads_reward, value, getString(stringRes))
    }

    companion object {

        const val TAG = "RewardDialog"

        private const val ARG_SKUDETAILS = "skudetails"

        /**
         * A null JSON leaves the bundle empty, so the dialog offers only the rewarded ad.
         */
        fun newInstance(jsonSkuDetails: String?): RewardDialog {
            return RewardDialog().apply {
                arguments = bundleOf().apply {
                    jsonSkuDetails?.let { putString(ARG_SKUDETAILS, it) }
                }
            }
        }
    }
}
