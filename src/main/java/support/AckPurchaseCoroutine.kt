/*
 * Acknowledges a purchase as a suspend call. It checks the token, builds the request and awaits a
 * CompletableDeferred that the listener built around it is expected to complete. Early rejections
 * report their result to that same listener.
 */
package support

import android.text.TextUtils
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.e_2
import io.japp.jaltarel.support.SupportActivity
import k1.c_2
import k1.s_2
import kotlinx.coroutines.CompletableDeferred

/**
 * Acknowledges a purchase through the billing client and suspends until the
 * acknowledgement result is delivered.
 */
class AckPurchaseCoroutine(
    private val activity: SupportActivity,
    private val purchase: k1.a_2.a_3
) {

    suspend operator fun invoke(
    ): BillingResult {
        val billingClient = activity.billingClient
        // require throws IllegalArgumentException before any billing call if the token is null. An
        // empty token passes this check and is handled by the isEmpty branch below.
        require(purchase.a != null) {
            "Purchase token must be set"
        }
        val params = k1.a_2().apply {
            a = purchase.a
        }

        // The listener is built around this deferred. invoke stays suspended at the final await
        // until the deferred is completed.
        val deferredResult = CompletableDeferred<BillingResult>()
        val listener = c_2(deferredResult)
        if (!billingClient.B()) {
            val clientState = e_2.l
            billingClient.v.j(l2.a_2.G(2, 3, clientState))
            listener.a(clientState)
        } else if (TextUtils.isEmpty(params.a)) {
            com.google.android.gms.internal.play_billing.t_2.e("BillingClient", "Please provide a valid purchase token.")
            val noTokenState = e_2.i
            billingClient.v.j(l2.a_2.G(26, 3, noTokenState))
            listener.a(noTokenState)
        } else if (!billingClient.B) {
            val unavailableState = e_2.b
            billingClient.v.j(l2.a_2.G(27, 3, unavailableState))
            listener.a(unavailableState)
        } else {
            val future = billingClient.I(
                s_2(billingClient, params, listener),
                30000L,
                k1.t_2(billingClient, 0, listener),
                billingClient.E()
            )
            // A null future means the request was not scheduled, so the client's current result is
            // logged and reported to the listener instead.
            if (future == null) {
                val finalResult = billingClient.G()
                billingClient.v.j(l2.a_2.G(25, 3, finalResult))
                listener.a(finalResult)
            }
        }
        return deferredResult.await()
    }

}
