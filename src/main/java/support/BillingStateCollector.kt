/*
 * Turns each UI event from the support view model into view changes, billing calls or navigation
 * on the bound activity. Launching a purchase hides the billing button, shows the celebration
 * animation and starts the billing flow. A completed purchase reverses those two view changes,
 * shows a toast and closes the screen. A price update fills one text view per pricing tier and
 * then enables the billing button.
 */
package support

import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.view.isVisible
import com.android.billingclient.api.BillingFlowParams
import io.japp.jaltarel.R
import io.japp.jaltarel.support.SupportActivity
import kotlinx.coroutines.flow.FlowCollector

class BillingStateCollector(private val activity: SupportActivity) : FlowCollector<SupportViewModel.UiEvent> {
    override suspend fun emit(value: SupportViewModel.UiEvent) {
        when (value) {
            is SupportViewModel.UiEvent.LaunchBillingFlow -> {
                // INVISIBLE rather than GONE keeps the button's layout space, so the surrounding
                // views do not shift while the flow runs.
                activity.binding.btnBilling.visibility = View.INVISIBLE
                activity.binding.lottieCelebration.isVisible = true
                activity.apply {
                    val m_flowParams: BillingFlowParams = value.flowParams

                    Log.d("SupportActivity", "initListeners: $m_flowParams")
                    // The activity is passed as the Activity that hosts the billing UI, using the
                    // params carried by the event.
                    billingClient.launchBillingFlow(activity, m_flowParams)
                }
            }

            is SupportViewModel.UiEvent.SubscribedSuccessfully -> {
                activity.binding.lottieCelebration.isVisible = false
                activity.binding.btnBilling.isVisible = true

                val message = if (value.isSubscription) "Subscribed" else "Purchased"
                Toast.makeText(activity, "$message successfully!", Toast.LENGTH_SHORT).show()
                // Finishing closes the screen after the toast, so the user returns to the previous
                // screen.
                activity.finish()
            }

            is SupportViewModel.UiEvent.ToggleCardViews -> {
                activity.onSubscriptionChanged(value.type)
            }
            is SupportViewModel.UiEvent.UpdateViewsWithPrices -> {
                val priceMap = value.priceMap
                activity.binding.apply {
                    // The discount is read from the view model and not from the price map; for
                    // example, a discount of 40 is passed to the string resource as "40%".
                    tvYearlyValueOff.text = activity.getString(R.string.value_off, "${activity.viewModel.discountPercent}%")
                    priceMap.forEach { (type, price) ->
                        when (type) {
                            PricingTier.ONE_TIME -> tvLifetime.text = "$price one-time"
                            PricingTier.ANNUAL_MONTHLY -> tvYearly.text = "$price/month"
                            PricingTier.MONTHLY -> tvMonthly.text = "or $price/month"
                            PricingTier.ANNUAL -> tvWeekly.text = "Charged $price/year"
                            // This tier's price string is written to the title exactly as it
                            // arrives, with no suffix added.
                            PricingTier.ONE_TIME_STRIKETHROUGH -> tvSubscriptionTitle.text = price
                        }
                    }
                }

                // The button is enabled only after the price map has been applied to the views.
                activity.binding.btnBilling.isEnabled = true
            }
        }
    }
}
