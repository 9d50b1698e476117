package io.japp.jaltarel.support

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import databinding.ActivitySupportBinding
import io.japp.jaltarel.R
import k1.BillingClientStandIn
import kotlinx.coroutines.launch
import support.AckPurchaseCoroutine
import support.BillingSetupListener
import support.PricingTier
import support.SupportViewModel
import support.initListenersCoroutine

/**
 * The purchase screen: shows the store's prices, lets the user choose a plan and buys it.
 */
class SupportActivity : AppCompatActivity() {

    lateinit var binding: ActivitySupportBinding
    /**
     * viewModels() keeps one model for this activity across configuration changes.
     */
    val viewModel: SupportViewModel by viewModels()

    // Each new purchase is acknowledged first; only an acknowledged one grants the plan.
    private val purchasesListener = PurchasesUpdatedListener { result, purchases ->
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // A null list does nothing; purchases already acknowledged are skipped.
            purchases?.filter { !it.isAcknowledged }?.forEach { purchase ->
                lifecycleScope.launch {
                    val ack = AckPurchaseCoroutine(this@SupportActivity, k1.a_2.a_3(purchase.purchaseToken))()
                    // A failed acknowledgement grants nothing.
                    if (ack.responseCode == BillingClient.BillingResponseCode.OK) {
                        viewModel.onPurchased(this@SupportActivity)
                    }
                }
            }
        }
    }

    /**
     * It is declared after purchasesListener and built lazily, so the listener is set before the
     * client is created.
     */
    val billingClient by lazy { BillingClientStandIn(this, purchasesListener) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySupportBinding(layoutInflater.inflate(R.layout.activity_support, null))
        setContentView(binding.root)
        // Runs in lifecycleScope, so it stops with the activity.
        lifecycleScope.launch { initListenersCoroutine() }

        binding.tvYearly.setOnClickListener { viewModel.onSubscriptionChanged(PricingTier.ANNUAL) }
        binding.tvWeekly.setOnClickListener { viewModel.onSubscriptionChanged(PricingTier.ANNUAL) }
        binding.tvMonthly.setOnClickListener { viewModel.onSubscriptionChanged(PricingTier.MONTHLY) }
        binding.tvLifetime.setOnClickListener { viewModel.onSubscriptionChanged(PricingTier.ONE_TIME) }
        binding.btnBilling.setOnClickListener { viewModel.onPurchaseButtonClicked() }

        billingClient.startConnection(BillingSetupListener(this))
    }

    /**
     * One-time SKUs are queried as INAPP and subscriptions as SUBS. Both results reach the same
     * onSkuDetailsListQueried.
     */
    fun querySkuDetailsInApp() = querySkuDetails(viewModel.oneTimeSkus, BillingClient.SkuType.INAPP)

    fun querySkuDetailsSub() = querySkuDetails(viewModel.subscriptionSkus, BillingClient.SkuType.SUBS)

    private fun querySkuDetails(skus: List<String>, type: String) {
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build()
        billingClient.querySkuDetailsAsync(params) { _, skuDetailsList ->
            viewModel.onSkuDetailsListQueried(skuDetailsList)
        }
    }

    /**
     * Selects the chosen tier's text and clears the others. ANNUAL_MONTHLY and
     * ONE_TIME_STRIKETHROUGH leave every text cleared.
     */
    fun onSubscriptionChanged(type: PricingTier) {
        binding.tvYearly.isSelected = type == PricingTier.ANNUAL
        binding.tvWeekly.isSelected = type == PricingTier.ANNUAL
        binding.tvMonthly.isSelected = type == PricingTier.MONTHLY
        binding.tvLifetime.isSelected = type == PricingTier.ONE_TIME
    }
}
