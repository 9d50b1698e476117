/*
 * Holds the state of a purchase screen: billing query results are mapped to pricing tiers with
 * display prices, the user's selected tier is tracked, and every UI reaction is pushed as a
 * UiEvent through one shared flow. onSkuDetailsListQueried must run before a purchase click can do
 * anything, since it fills the tier-to-SkuDetails map. onPurchased reads the tier selected at the
 * time of the call to decide which preference flag to set.
 */
package support

import android.content.Context
import android.util.Log

import analytics.Analytics
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

import kotlin.math.roundToInt

import prefs.PrefManager

class SupportViewModel : ViewModel() {

    sealed class UiEvent() {
        data class LaunchBillingFlow(val flowParams: BillingFlowParams) : UiEvent()
        data class SubscribedSuccessfully(val isSubscription: Boolean) : UiEvent()
        data class UpdateViewsWithPrices(val priceMap: Map<PricingTier, String>) : UiEvent()
        data class ToggleCardViews(val type: PricingTier, val priceMap: Map<PricingTier, String>) : UiEvent()
    }

    private var skuDetailsList: List<SkuDetails>? = null
    private var selectedPlan = PricingTier.ANNUAL

    private val skuDetailsByPlan = mutableMapOf<PricingTier, SkuDetails>()
    private val priceByPlan = mutableMapOf<PricingTier, String>()

    val subscriptionSkus = ArrayList(listOf("product_yearly", "product_monthly"))
    /**
     * These IDs match the SKU strings that onSkuDetailsListQueried recognises; any other SKU in
     * the result is ignored.
     */
    val oneTimeSkus = ArrayList(listOf("product_one_time", "strikethrough_price"))

    var discountPercent = 20

    /**
     * No replay or buffer is configured, so events emitted while no collector is active are
     * dropped.
     */
    private val eventChannel = MutableSharedFlow<UiEvent>()
    val eventFlow = eventChannel.asSharedFlow()

    init {
        Analytics.logEvent("support_screen_open")
    }

    fun onPurchaseButtonClicked() {
        Analytics.logEvent("purchase_button_tapped")
        // Nothing happens when the selected tier has no SkuDetails, which covers clicks before the
        // query returns and ANNUAL_MONTHLY, a display-only tier that never gets SkuDetails.
        skuDetailsByPlan[selectedPlan]?.let {
            Log.d("SupportViewModel", "onPurchaseButtonClicked: $it")

            var billingFlowParams: BillingFlowParams?
            val sdParamsBuilder = BillingFlowParams.newBuilder()
              .setSkuDetails(it)

            billingFlowParams = sdParamsBuilder.build()

            viewModelScope.launch {
                eventChannel.emit(UiEvent.LaunchBillingFlow(billingFlowParams))
            }
        }
    }

    fun onPurchased(context: Context) {
        Analytics.logEvent("purchased_successfully")

        var subscription = true
        when (selectedPlan) {
            // Only these two tiers count as subscriptions; every other selected tier records a
            // donation.
            PricingTier.ANNUAL, PricingTier.MONTHLY -> {
                PrefManager.isSubscribed = true
            }
            else -> {
                subscription = false
                PrefManager.isDonor = true
            }
        }
        viewModelScope.launch {
            eventChannel.emit(UiEvent.SubscribedSuccessfully(subscription))

        }
    }

    fun onSkuDetailsListQueried(skuDetailsList: List<SkuDetails>?) {
        this.skuDetailsList = skuDetailsList

        var annualPriceMilli = 0f
        var monthlyPriceMilli = 0f
        skuDetailsList?.forEach {
            when (it.sku) {
                "product_yearly" -> {
                    skuDetailsByPlan[PricingTier.ANNUAL] = it
                    priceByPlan[PricingTier.ANNUAL] = it.price

                    // Digits, dots and commas are stripped from the formatted yearly price and a
                    // per-month amount is appended, e.g. "$23.99" with 23,990,000 micros gives "$"
                    // + "2.00".
                    priceByPlan[PricingTier.ANNUAL_MONTHLY] = it.price.replace("[0-9.,]".toRegex(),"") + String.format("%.2f", it.priceAmountMicros / 12000000f)
                    // This is the yearly price in micros spread over 12 months, so it can be
                    // compared directly with the monthly price.
                    annualPriceMilli = it.priceAmountMicros / 12f
                }
                "product_monthly" -> {
                    skuDetailsByPlan[PricingTier.MONTHLY] = it
                    priceByPlan[PricingTier.MONTHLY] = it.price
                    monthlyPriceMilli = it.priceAmountMicros.toFloat()
                }
                "product_one_time" -> {
                    skuDetailsByPlan[PricingTier.ONE_TIME] = it
                    priceByPlan[PricingTier.ONE_TIME] = it.price
                }
                "strikethrough_price" -> {
                    skuDetailsByPlan[PricingTier.ONE_TIME_STRIKETHROUGH] = it
                    priceByPlan[PricingTier.ONE_TIME_STRIKETHROUGH] = it.price
                }
                else -> {
                }
            }
        }

        // The default discount is kept unless both prices are known
        if (annualPriceMilli != 0f && monthlyPriceMilli != 0f) {
            val discount = (monthlyPriceMilli - annualPriceMilli) * 100
            val discountPercentage = discount.toDouble() / monthlyPriceMilli

            // Rounds to the nearest ten: monthly 4,990,000 and yearly 23,990,000 micros give about
            // 59.9 percent, so discountPercent becomes 60.
            discountPercent = (discountPercentage / 10).roundToInt() * 10
        }

        viewModelScope.launch {
            // Both emits run in one coroutine, so prices reach the views before the card toggle
            // that uses them.
            eventChannel.emit(UiEvent.UpdateViewsWithPrices(priceByPlan))
            eventChannel.emit(UiEvent.ToggleCardViews(selectedPlan, priceByPlan))
        }
    }

    fun onSubscriptionChanged(type: PricingTier) {
        // Stored so later purchase clicks and onPurchased act on this tier.
        selectedPlan = type
        viewModelScope.launch {
            eventChannel.emit(UiEvent.ToggleCardViews(type, priceByPlan))
        }

    }
}
