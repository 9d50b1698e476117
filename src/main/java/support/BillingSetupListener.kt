/*
 * Handles billing setup callbacks for SupportActivity. A responseCode of 0 queries in-app and then
 * subscription SKU details in a coroutine, and b disables the billing button.
 */
package support

import android.util.Log
import com.android.billingclient.api.BillingResult
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import io.japp.jaltarel.support.SupportActivity

class BillingSetupListener(
    private val activity: SupportActivity
) : k1.f_2 {

    override fun a(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {

            // lifecycleScope cancels these queries if the activity is destroyed.
            activity.lifecycleScope.launch {
                activity.querySkuDetailsInApp()
                activity.querySkuDetailsSub()
            }
        } else {
            Log.d("SupportActivity", "onBillingSetupFinished: failed")
        }
    }

    override fun b() {
        activity.binding.btnBilling.isEnabled = false
    }
}
